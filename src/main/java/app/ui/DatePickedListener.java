/*
 * Turns a date picked in a DatePickerDialog into a zero-padded year-month-day string and sends it
 * to the server through the ShowInfo's apiClient. The request code fixed at construction picks one
 * of three server modes, and any other code does nothing. Each branch builds a fresh parameter
 * list, adds its fields, passes the date through AppUtils.formatDate and executes a new
 * ServerRequestTask. Values such as champCode and recId are read from ShowInfo when the date is
 * set, not when the listener is made.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.DaltaRo.BahrainPigeons.AppUtils;
import com.DaltaRo.BahrainPigeons.PigeonServerClient;
import com.DaltaRo.BahrainPigeons.ShowInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {
	public final ShowInfo info;
	public final int requestCode;
	public DatePickedListener(ShowInfo info, int requestCode) { this.info = info; this.requestCode = requestCode; }

	@Override
	public void onDateSet(DatePicker arg0, int year, int month, int day) {
		// DatePicker months start at 0, so month + 1 is needed; for example month 0 with day 9
		// gives "-01-09" at the end. Locale.ENGLISH keeps the digits ASCII whatever the device
		// locale.
		String dateStr = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day);

		switch (requestCode) {
		case 307: {

			// send chCode with the new chDate
			PigeonServerClient apiClient = info.apiClient;
			String champCode = info.champCode;
			ArrayList param = RequestHelper.newParamList(apiClient);
			param.add( new BasicNameValuePair( "chCode", champCode));
			param.add( new BasicNameValuePair( "chDate", AppUtils.formatDate(dateStr)));
			// The extra argument 2 is passed to ServerRequestTask here and for 505; the 702 branch
			// uses the two-argument constructor.
			apiClient.new ServerRequestTask( param, "setChampDate", 2).execute();
			break;
		}

		case 505: {
			// send rec_id with the new eggs laying date
			PigeonServerClient apiClient = info.apiClient;
			String recId = info.recId;
			ArrayList nameValuePairs = RequestHelper.newParamList(apiClient);
			nameValuePairs.add(new BasicNameValuePair( "rec_id", recId));
			nameValuePairs.add(new BasicNameValuePair( "eggsDate", AppUtils.formatDate(dateStr)));
			apiClient.new ServerRequestTask( nameValuePairs, "setEggsLayingDate", 2).execute();
			break;
		}
		case 702: {
			// send the new server expiry date
			PigeonServerClient apiClient = info.apiClient;
			ArrayList param = RequestHelper.newParamList(apiClient);
			param.add( new BasicNameValuePair( "serverExpiry", AppUtils.formatDate(dateStr)));
			apiClient.new ServerRequestTask( param, "setServerExpiry").execute();
			break;
		}
		}
	}
}
