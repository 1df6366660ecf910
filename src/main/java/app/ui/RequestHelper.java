package app.ui;

import android.widget.TableLayout;

import com.DaltaRo.BahrainPigeons.PigeonServerClient;
import com.DaltaRo.BahrainPigeons.ShowInfo;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/** Shared helpers for building server requests and filling ShowInfo tables. */
public final class RequestHelper {

	/** Adds a divider to the table and a section header with the given string. */
	public static void addHeader(ShowInfo info, TableLayout table, int dividerColor, int sectionResId, TableLayout sectionHeader) {
		info.addDivider(table, dividerColor);
		info.addSectionHeader(sectionHeader, info.getString(sectionResId));
	}

	/**
	 * Adds one pair to params and returns a ServerRequestTask for paramList,
	 * ready to execute.
	 */
	public static PigeonServerClient.ServerRequestTask createRequestTask(ArrayList params, BasicNameValuePair pair, PigeonServerClient api, ArrayList paramList, String mode) {
		// The pair is added to params, but the task is built from paramList; pass the same list
		// for the pair to be sent.
		params.add(pair);
		// The task is returned unexecuted; the caller must call execute.
		return api.new ServerRequestTask(paramList, mode);
	}

	/** Creates a new, empty parameter list for a server request. */
	public static ArrayList newParamList(PigeonServerClient api) { return new ArrayList<>(); }
}
