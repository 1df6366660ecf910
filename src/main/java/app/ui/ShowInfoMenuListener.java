/*
 * Handles ShowInfo's popup menu items by turning each item id into a server request, a picker
 * launch or a confirmation dialog. Each case reads its key (breeder code, bird tag, champ code,
 * message id or record id) from the ShowInfo instance at click time, not when the listener is
 * built. Most server items send the clicked item's menu order as the new value, so whoever builds
 * the menu must give each item the order that equals the value it stands for. Ids no case matches
 * are ignored.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.DaltaRo.BahrainPigeons.Pick_Tags_List;
import com.DaltaRo.BahrainPigeons.PigeonServerClient;
import com.DaltaRo.BahrainPigeons.R;
import com.DaltaRo.BahrainPigeons.ShowInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ShowInfoMenuListener implements PopupMenu.OnMenuItemClickListener
{
    /**
     * ShowInfo supplies the server client and the current keys; the other three fields are fixed
     * when the listener is built.
     */
    public final ShowInfo info;
    /**
     * Read only by item 107, which takes the tag to delete from this view.
     */
    public final View anchorView;
    /**
     * Passed on only by items 501 to 504.
     */
    public final String tagValue;
    /**
     * Chooses the server action for item 207; a value outside 205 to 209 makes that item send
     * nothing.
     */
    public final int bestType;

    /**
     * Cases that do not need the view, tag or best type ignore whatever was passed for them.
     */
    public ShowInfoMenuListener(final ShowInfo info,final View view,final String tag,final int best)
    {
        this.info = info;
        this.anchorView = view;
        this.tagValue = tag;
        this.bestType = best;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // The menu order is the value sent: an item with order 2 under id 101 sends userLevel "2".
        final int order = item.getOrder();
        switch (item.getItemId())
        {
            // Items 101 to 103 build the same breeder-plus-userLevel request and differ only in
            // action name: setUserAdm, setUserChAdm and setUserChMem.
            case 101:
            {
                PigeonServerClient api = this.info.apiClient;
                String breeder = this.info.breederCode;

                ArrayList<NameValuePair> nameValuePairAL;
                // Each server case gets its list from RequestHelper.newParamList and adds its own
                // key before the request is made.
                nameValuePairAL = RequestHelper.newParamList(api);
                nameValuePairAL.add(new BasicNameValuePair("breeder",breeder));
                // The list is passed twice, before and after the client, together with the value
                // pair and the action name, and the task is started at once with execute().
                RequestHelper.createRequestTask(nameValuePairAL, new BasicNameValuePair("userLevel",String.valueOf(order)),api,nameValuePairAL,"setUserAdm").execute();
                break;
            }
            case 102:
            {
                PigeonServerClient api = this.info.apiClient;
                String breeder = this.info.breederCode;

                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);
                nameValuePairAL.add(new BasicNameValuePair("breeder",breeder));
                RequestHelper.createRequestTask(nameValuePairAL, new BasicNameValuePair("userLevel",String.valueOf(order)),api,nameValuePairAL,"setUserChAdm").execute();
                break;
            }
            case 103:
            {
                PigeonServerClient api = this.info.apiClient;
                String breeder = this.info.breederCode;

                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);
                nameValuePairAL.add(new BasicNameValuePair("breeder",breeder));
                RequestHelper.createRequestTask(nameValuePairAL, new BasicNameValuePair("userLevel",String.valueOf(order)),api,nameValuePairAL,"setUserChMem").execute();
                break;
            }
            case 104:
            {
                PigeonServerClient api = this.info.apiClient;
                String breeder = this.info.breederCode;
                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);

                nameValuePairAL.add(new BasicNameValuePair("breeder",breeder));
                // Same shape as 101, but the order goes out under "state".
                RequestHelper.createRequestTask(nameValuePairAL, new BasicNameValuePair("state",String.valueOf(order)),api,nameValuePairAL,"setBreederState").execute();
                break;
            }
            case 105:
            {
                PigeonServerClient api = this.info.apiClient;
                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);

                // Unlike 101 to 104, no breeder code is added; only the base list and the pubUser
                // value are sent.
                RequestHelper.createRequestTask(nameValuePairAL, new BasicNameValuePair("pubUser",String.valueOf(order)),api, nameValuePairAL, "setBreederPublic").execute();
                break;
            }
            case 106:
            {
                Intent pickTag = new Intent(this.info.getBaseContext(),Pick_Tags_List.class);
                // The tag picked in Pick_Tags_List returns to ShowInfo under request code 119.
                this.info.startActivityForResult(pickTag, 119);
                break;
            }

            case 107:
            {
                // The anchor view must carry a tag, since getTag().toString() needs a non-null
                // value; that string is shown in the dialog and handed to DeleteTagDialogListener.
                String tag = this.anchorView.getTag().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(this.info);
                builder.setTitle(this.info.getString(R.string.Delete) + " ? ");
                builder.setCancelable(true);
                builder.setMessage("( " + tag + " )");
                // Deletion runs only on Yes; No and a tap outside close the dialog without any
                // request.
                builder.setPositiveButton(this.info.getString(R.string.Yes), new DeleteTagDialogListener(this.info, tag));
                builder.setNegativeButton(this.info.getString(R.string.No), new NoOpCancelListener());
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            }


            // birds.
            case 201:
            {
                // Items 201 to 206 send the bird tag plus the order under a per-item name: value,
                // pubBird, oldBird, pubParent, sale and genre, with the matching set action.
                PigeonServerClient api = this.info.apiClient;
                String tag = this.info.birdTag;
                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);

                nameValuePairAL.add(new BasicNameValuePair("tag",tag));
                RequestHelper.createRequestTask(nameValuePairAL, new BasicNameValuePair("value",String.valueOf(order)),api, nameValuePairAL, "setChBird").execute();
                break;
            }
            case 202:
            {
                PigeonServerClient api = this.info.apiClient;
                String tag = this.info.birdTag;
                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);

                nameValuePairAL.add(new BasicNameValuePair("tag",tag));
                RequestHelper.createRequestTask(nameValuePairAL, new BasicNameValuePair("pubBird",String.valueOf(order)),api, nameValuePairAL, "setBirdPublic").execute();
                break;
            }
            case 203:
            {
                PigeonServerClient api = this.info.apiClient;
                String tag = this.info.birdTag;
                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);

                nameValuePairAL.add(new BasicNameValuePair("tag",tag));
                RequestHelper.createRequestTask(nameValuePairAL, new BasicNameValuePair("oldBird",String.valueOf(order)),api, nameValuePairAL, "setBirdOld").execute();
                break;
            }
            case 204:
            {
                PigeonServerClient api = this.info.apiClient;
                String tag = this.info.birdTag;
                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);

                nameValuePairAL.add(new BasicNameValuePair("tag",tag));
                RequestHelper.createRequestTask(nameValuePairAL, new BasicNameValuePair("pubParent",String.valueOf(order)),api, nameValuePairAL, "setBirdParentPublic").execute();
                break;
            }
            case 205:
            {
                PigeonServerClient api = this.info.apiClient;
                String tag = this.info.birdTag;
                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);

                nameValuePairAL.add(new BasicNameValuePair("tag",tag));
                RequestHelper.createRequestTask(nameValuePairAL, new BasicNameValuePair("sale",String.valueOf(order)),api, nameValuePairAL, "setBirdSale").execute();
                break;
            }
            case 206:
            {
                PigeonServerClient api = this.info.apiClient;
                String tag = this.info.birdTag;
                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);

                nameValuePairAL.add(new BasicNameValuePair("tag",tag));
                RequestHelper.createRequestTask(nameValuePairAL, new BasicNameValuePair("genre",String.valueOf(order)),api, nameValuePairAL, "setBirdGenre").execute();
                break;
            }
            case 207:
            {
                // bestType 205 maps to setChBestMale, 206 to setChBestFemale, 207 and 208 to
                // setChBestBird, and 209 to setChBestHen; here the client's postTagValue makes the
                // request instead of RequestHelper.
                switch(this.bestType)
                {
                    case 205:
                    {
                        // As with the other bird items, the menu order is the value posted with
                        // the bird tag.
                        this.info.apiClient.postTagValue(order, this.info.birdTag, "setChBestMale");
                        break;
                    }

                    case 206:
                    {
                        this.info.apiClient.postTagValue(order, this.info.birdTag, "setChBestFemale");
                        break;
                    }

                    case 207:
                    case 208:
                    {
                        this.info.apiClient.postTagValue(order, this.info.birdTag, "setChBestBird");
                        break;
                    }

                    case 209:
                    {
                        this.info.apiClient.postTagValue(order, this.info.birdTag, "setChBestHen");
                        break;
                    }
                }
                break;
            }

            // champs.
            case 301:
            {
                // Items 301 to 303 add the champ code and the order value straight to the list and
                // send it through ServerRequestTask.
                PigeonServerClient api = this.info.apiClient;
                String champ = this.info.champCode;
                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);

                nameValuePairAL.add(new BasicNameValuePair("chCode",champ));
                nameValuePairAL.add(new BasicNameValuePair("value", String.valueOf(order)));
                // The three champ items differ only in action name: setChampChOpen,
                // setChampChReqOpen and setChampChEditOpen, each passing the same extra argument
                // 2.
                api.new ServerRequestTask(nameValuePairAL,"setChampChOpen",2).execute();
                break;
            }
            case 302:
            {
                PigeonServerClient api = this.info.apiClient;
                String champ = this.info.champCode;
                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);

                nameValuePairAL.add(new BasicNameValuePair("chCode",champ));
                nameValuePairAL.add(new BasicNameValuePair("value", String.valueOf(order)));
                api.new ServerRequestTask(nameValuePairAL,"setChampChReqOpen",2).execute();
                break;
            }
            case 303:
            {
                PigeonServerClient api = this.info.apiClient;
                String champ = this.info.champCode;
                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);

                nameValuePairAL.add(new BasicNameValuePair("chCode",champ));
                nameValuePairAL.add(new BasicNameValuePair("value", String.valueOf(order)));
                api.new ServerRequestTask(nameValuePairAL,"setChampChEditOpen",2).execute();
                break;
            }
            case 304:
            {
                // The clicked item's order is not sent here.
                PigeonServerClient api = this.info.apiClient;
                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);

                // Only the base parameters are sent, through the ServerRequestTask constructor that takes
                // no action name.
                api.new ServerRequestTask(nameValuePairAL).execute();
                break;
            }

            // message state
            case 401:
            {
                // Same ServerRequestTask path as 301, keyed by the message id under rec_id, with
                // the order as the new state.
                PigeonServerClient api = this.info.apiClient;
                String msgId = this.info.msgId;
                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);

                nameValuePairAL.add(new BasicNameValuePair("rec_id",msgId));
                nameValuePairAL.add(new BasicNameValuePair("value", String.valueOf(order)));
                api.new ServerRequestTask(nameValuePairAL,"changeMsgState",2).execute();
                break;
            }

            // other.
            case 501:
            {
                // 501 and 502 open ShowInfo's tag picker with codes 105 and 106, while 503 and 504
                // pass the same two codes with the record id to addEggOrChick, so each code pairs
                // a picker item with a direct-add item.
                this.info.openTagPicker(105, this.tagValue);
                break;
            }
            case 502:
            {
                this.info.openTagPicker(106, this.tagValue);
                break;
            }
            case 503:
            {
                this.info.apiClient.addEggOrChick(105, this.info.recId, this.tagValue);
                break;
            }
            case 504:
            {
                this.info.apiClient.addEggOrChick(106, this.info.recId, this.tagValue);
                break;
            }
            case 505:
            {
                PigeonServerClient api = this.info.apiClient;
                String recId = this.info.recId;
                ArrayList<NameValuePair> nameValuePairAL;
                nameValuePairAL = RequestHelper.newParamList(api);

                nameValuePairAL.add(new BasicNameValuePair("rec_id",recId));
                // Sends the record id plus the order under "value" with the setEggsClosed action.
                RequestHelper.createRequestTask(nameValuePairAL, new BasicNameValuePair("value",String.valueOf(order)),api, nameValuePairAL, "setEggsClosed").execute();
                break;
            }
        }
        // Every id, including one no case matches, is reported as handled.
        return true;
    }
}
