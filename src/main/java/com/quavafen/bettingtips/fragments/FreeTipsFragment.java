/*
 * Shows the free betting tips as a list read from DynamoDB, with an optional promotional message
 * as a tappable banner above it. onCreate builds one DynamoDBMapper and queues two AsyncTasks.
 * GetMessageTask stores the message text and link in shared fields, and BackgroundTask queries the
 * tips and hands them to UpdateMatchesList, which builds the header and adapter. A failed or empty
 * fetch opens a retry dialog that queues both tasks again. Backing out of the progress dialog
 * opens a quit dialog that can cancel the fetch and leave the app.
 */
package com.quavafen.bettingtips.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.quavafen.bettingtips.R;
import com.quavafen.bettingtips.activity.Constants;
import com.quavafen.bettingtips.activity.GCMRegistrationIntentService;
import com.quavafen.bettingtips.activity.MainActCustomBaseAdapter;
import com.quavafen.bettingtips.activity.MainActivityInterface;
import com.quavafen.bettingtips.activity.MatchDetails;
import com.quavafen.bettingtips.activity.MsgTable;
import com.quavafen.bettingtips.activity.ParamsForAsyncTask;
import com.quavafen.bettingtips.activity.TipsTable;
import com.quavafen.bettingtips.activity.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;

public class FreeTipsFragment extends Fragment {

    /**
     * Taken from getContext() in onCreate, when the fragment is already attached; all later
     * dialogs, views and Utils calls use it.
     */
    public Context context;
    /**
     * Mirrors the rows given to the adapter, in the same newest-first order; cleared on every list
     * update.
     */
    ArrayList<MatchDetails> mDetailsGlobal;
    ListView lv;

    AmazonDynamoDBClient ddbClient = null;
    CognitoCachingCredentialsProvider credentialsProvider = null;
    DynamoDBMapper mapper = null;
    BackgroundTask bgTask = null;
    GetMessageTask msgTask = null;
    /**
     * Lower bound for the range-key query; read once in onCreate and reused by every retry.
     */
    String lastMonthDayMatchNb;

    /**
     * Shared progress dialog; each new BackgroundTask replaces it with a fresh one in its
     * constructor.
     */
    private AlertDialog backGroundTaskDialog;
    /**
     * Quit dialog from showExitLayout, kept so onPostExecute can close it if the fetch ends while
     * it is open.
     */
    AlertDialog alertDialogWhileFetching = null;
    TextView header = null;
    /**
     * Written by GetMessageTask's onPostExecute and read by the header builder and click handlers;
     * it starts as "" with an empty link buffer, so a missing message sends taps to the Play Store
     * page.
     */
    volatile String freeMsgTableEntry  = null;
    volatile StringBuffer freeMsgTableEntryLink = null;
    SharedPreferences prefs;
    int vip_bought = 0;

    private MainActivityInterface mainActInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attachment has already happened here, so getContext() returns the host activity.
        context = getContext();
        mDetailsGlobal = new ArrayList<MatchDetails>();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
        vip_bought = prefs.getInt("vip_bought", 0);
        freeMsgTableEntry = "";
        freeMsgTableEntryLink = new StringBuffer();
        // Placeholder header so the first UpdateMatchesList has something to pass to
        // removeHeaderView.
        header = new TextView(context);
        // Initialize the Amazon Cognito credentials provider
        credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                Constants.IDENTITY_POOL_ID, // Identity Pool ID
                Regions.EU_WEST_1 // Region
        );
        ddbClient = new AmazonDynamoDBClient(credentialsProvider);
        ddbClient.setRegion(Region.getRegion(Regions.EU_WEST_1));
        mapper = new DynamoDBMapper(ddbClient);
        // Each task gets its own ParamsForAsyncTask, holding the activity and either a message
        // type or this lower bound.
        lastMonthDayMatchNb = Utils.getLastMonthDayMatchNb(context);

        //Get the message only if user did not already bought any VIP package.
        if(vip_bought != 148) {
            msgTask = new GetMessageTask();
            ParamsForAsyncTask param = new ParamsForAsyncTask(this.getActivity(), Constants.MsgType.FREE_LINK);
            msgTask.execute(param);
        }

        //Get the data from server
        bgTask = new BackgroundTask(this.getActivity());
        // The message task is queued first. With AsyncTask's default serial executor, its
        // background work finishes before the tips query starts, so the banner text is normally
        // set when the header is built. Reversing the order would build the list before the
        // message arrives and leave a blank spacer.
        ParamsForAsyncTask param = new ParamsForAsyncTask(this.getActivity(), lastMonthDayMatchNb);
        bgTask.execute(param);

        // GCM registration starts only when Play Services reports success; otherwise
        // checkPlayServices has already shown a dialog or toast.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(context, GCMRegistrationIntentService.class);
            this.getActivity().startService(intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement MainActivityInterface, because the retry dialog and the adapter
        // call back into it; any other host fails fast here.
        if (context instanceof MainActivityInterface) {
            mainActInterface = (MainActivityInterface) context;
        } else {
            throw new RuntimeException(context
                    + " must implement MainActivityInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks after detachment cannot reach a finished activity.
        mainActInterface = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View theFragmentLayout = inflater.inflate(R.layout.fragment_free_tips, container, false);
        // onCreate runs before this, so BackgroundTask.onPreExecute may already have run while lv
        // was still null.
        lv = theFragmentLayout.findViewById(R.id.srListView);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view that UpdateMatchesList adds, so only a tap on the
                // banner is handled here. A non-empty link opens that link, and every other case,
                // null message, null link or empty link, opens the app's Play Store page.
                // Exceptions are swallowed.
                if(position == 0) {
                    try {
                        if (null == freeMsgTableEntry) {
                            //There is no message in the database. Open the Play Store page of this app.
                            Utils.openPlayStore(context, context.getPackageName());
                        } else if (null == freeMsgTableEntryLink) {
                            //There is no link in the message. Open the Play Store page of this app.
                            Utils.openPlayStore(context, context.getPackageName());
                        } else if (freeMsgTableEntryLink.length() > 0) {
                            //Open the link associated to the message in the database
                            Utils.openLink(context, freeMsgTableEntryLink.toString());
                        } else {
                            //Open the Play Store page of this app.
                            Utils.openPlayStore(context, context.getPackageName());
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

        Button rateUsButton = theFragmentLayout.findViewById(R.id.rate_us);
        if(null != rateUsButton) {
            rateUsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.rateThisApp(getContext());

                }
            });
        }

        Button shareThisAppButton = theFragmentLayout.findViewById(R.id.share_this_app);
        if(null != shareThisAppButton) {
            shareThisAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.shareThisApp(getContext());
                }
            });
        }
        return theFragmentLayout;
    }

    /**
     * Same link-or-Play-Store choice as a banner tap, for callers outside the list.
     */
    public void openPlaystore() {
        try {
            if (null == freeMsgTableEntry) {
                //There is no message in the database. Open the Play Store page of this app.
                Utils.openPlayStore(context, context.getPackageName());
            } else if (null == freeMsgTableEntryLink) {
                //There is no link in the message. Open the Play Store page of this app.
                Utils.openPlayStore(context, context.getPackageName());
            } else if (freeMsgTableEntryLink.length() > 0) {
                //Open the link associated to the message in the database
                Utils.openLink(context, freeMsgTableEntryLink.toString());
            } else {
                //Open the Play Store page of this app.
                Utils.openPlayStore(context, context.getPackageName());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs the tips query off the main thread behind a modal SpotsDialog, then rebuilds the list
     * on the main thread.
     */
    private class BackgroundTask extends AsyncTask<ParamsForAsyncTask, Void, PaginatedQueryList<TipsTable>> {

        BackgroundTask(Activity a) {
            // The dialog belongs to the fragment field, so onPause, onDestroy and the quit dialog
            // act on the latest task's dialog.
            backGroundTaskDialog = new SpotsDialog.Builder().setContext(a).build();
        }

        @Override
        protected PaginatedQueryList<TipsTable> doInBackground(ParamsForAsyncTask... ptaRef) {

            // Returns null right away when Utils reports no network; onPostExecute turns that null
            // into the connection-error dialog.
            if (Utils.isNetworkOK(ptaRef[0].ctx)) {
                PaginatedQueryList<TipsTable> result = null;
                //Try to get the tips 3 times. If failed after 3 times, show the internet connection error dialog.
                for (int number_trial = 0; number_trial < Constants.MAX_NB_OF_RETRIES; number_trial++) {

                    // Stops at the first non-null response. For example, if the first two queries
                    // throw and the third succeeds, the third result is returned. If every try
                    // fails, result stays null.
                    result = GetMatchDataFromServer(ptaRef[0].str);
                    if (null != result) {
                        break;
                    }
                }

                return result;
            } else {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Clears the old rows while loading; the null check covers the first run, which starts
            // before onCreateView.
            if (null != lv)
                lv.setAdapter(null);
            backGroundTaskDialog.setCanceledOnTouchOutside(false);
            backGroundTaskDialog.setMessage(getString(R.string.fetching_data));
            // Touching outside the dialog does nothing, but cancelling it, as with the back key,
            // opens the quit dialog instead of leaving the screen blank.
            backGroundTaskDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showExitLayout();
                }
            });
            backGroundTaskDialog.show();
        }

        @Override
        protected void onPostExecute(PaginatedQueryList<TipsTable> result) {

            // Closes a quit dialog the user left open, since the fetch it was asking about is
            // over.
            if (null != alertDialogWhileFetching) {
                alertDialogWhileFetching.dismiss();
            }

            try {
                // Exceptions from building the list are logged and not rethrown, so the progress
                // dialog below is still dismissed.
                UpdateMatchesList(result);
            } catch (Exception e) {
                Utils.logMessage("Exception: " + e.getMessage(), null);
            }
            if (backGroundTaskDialog.isShowing()) {
                backGroundTaskDialog.dismiss();
            }
        }
    }

    /**
     * Queries the items whose hash key Type is FREE and whose numeric MonthDayMatchNb is at least
     * the given value. Query errors are logged and turned into null, which the retry loop treats
     * as a failed try.
     */
    private PaginatedQueryList<TipsTable> GetMatchDataFromServer(String monthDayMatchNb) {

        PaginatedQueryList<TipsTable> response = null;

        TipsTable tips_serv = new TipsTable();
        tips_serv.setType(Constants.TipsType.FREE);

        // GE with a number attribute compares numerically, so leading zeros in the string do not
        // change the bound.
        Condition rangeKeyCondition = new Condition()
                .withComparisonOperator(ComparisonOperator.GE)
                .withAttributeValueList(new AttributeValue().withN(monthDayMatchNb));
        DynamoDBQueryExpression<TipsTable> queryExpression = new DynamoDBQueryExpression<TipsTable>()
                .withHashKeyValues(tips_serv)
                .withRangeKeyCondition("MonthDayMatchNb", rangeKeyCondition);

        try {
            response = mapper.query(TipsTable.class, queryExpression);
        } catch (Exception ee) {
            Utils.logMessage("GetMatchDataFromServer exception: " + ee.getMessage(), null);
        }

        return response;
    }

    /**
     * The previous result's header is removed first, so a retry never stacks a second banner. A
     * null response shows the connection-error dialog and installs no header or adapter. Rows
     * are inserted at index 0, so the list runs in reverse of the query order.
     */
    private void UpdateMatchesList(PaginatedQueryList<TipsTable> response) {

        lv.removeHeaderView(header);
        header = new TextView(context);
        mDetailsGlobal.clear();
        if (null == response) {
            showInternetConnErrorOrNoMatchesDialog(true);
        } else {
            ArrayList<MatchDetails> mDetails = new ArrayList<MatchDetails>();
            for (int i = 0; i < response.size(); i++) {
                String matchTable = response.get(i).getMatch();
                String competitionTable = response.get(i).getCompetition();
                String tipTable = response.get(i).getTip();
                String oddTable = response.get(i).getOdd();
                String resultTable = response.get(i).getResult();
                String statusTable = response.get(i).getStatus();
                String monthDayMatchNbTable = Integer.toString(response.get(i).getMonthDayMatchNb());
                // The int key drops a leading zero, so it is padded back to six digits. For
                // example, 51203 gives "51203", which has length 5 and becomes "051203"; a
                // six-digit value is left as it is.
                if (monthDayMatchNbTable.length() == 5) {
                    monthDayMatchNbTable = "0".concat(monthDayMatchNbTable);
                }
                int icon = Utils.getFlagIcon(context, response.get(i).getCompetition());
                MatchDetails temp = new MatchDetails(matchTable, monthDayMatchNbTable, competitionTable, tipTable, oddTable, resultTable, statusTable, icon, 33);
                mDetails.add(0, temp);
                mDetailsGlobal.add(0, temp);
            }
            if (response.size() > 0) {
                // The banner is used only when the message is longer than 5 characters; a
                // 3-character text, for example, falls to the else branch. The else branch gives
                // an empty header with a fixed height as a spacer.
                if (null != freeMsgTableEntry && freeMsgTableEntry.length() > 5) {
                    header.setText(freeMsgTableEntry);
                    header.setTypeface(null, Typeface.BOLD);
                    header.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    header.setTextColor(Color.WHITE);
                    header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.DPI_Heights.MATCHES_LIST_FTR_HDR_TXT_SZ);
                    header.setBackgroundResource(R.drawable.msg_shape);
                } else {
                    header.setHeight(Utils.dpToPx(Constants.DPI_Heights.MATCHES_LIST_HEADER));
                }
            } else {
                // With no tips, the empty-result dialog opens, but a bare header and an empty
                // adapter are still installed below.
                showInternetConnErrorOrNoMatchesDialog(false);
            }
            // addHeaderView comes before setAdapter, which older ListView versions require.
            lv.addHeaderView(header);
            lv.setAdapter(new MainActCustomBaseAdapter(context, mDetails, (MainActivityInterface) getActivity()));
        }
    }

    private void UpdateHeaderDetails(PaginatedQueryList<MsgTable> response) {

        // A null response, meaning no network or a failed query, keeps the current text and link,
        // so the header logic keeps its previous state.
        if (null != response) {
            try {
                if (response.size() > 0) {
                    //Parse the message and set it as header, along with the link to open
                    freeMsgTableEntry = Utils.parseMsgTable(response.get(0).getMsg(), freeMsgTableEntryLink);
                } else {
                    //No message in the database
                    freeMsgTableEntry = null;
                    // Both are nulled when the table has no row, and both click handlers check for
                    // null before using them.
                    freeMsgTableEntryLink = null;
                }
            } catch (Exception e) {

            }
        }
    }

    private PaginatedQueryList<MsgTable> GetFreeMessageFromServer(String msgType) {

        PaginatedQueryList<MsgTable> msgTableResponse = null;

        MsgTable msgTableServer = new MsgTable();
        // Only the hash key is set, so every MsgTable row of this type is returned;
        // UpdateHeaderDetails uses the first.
        msgTableServer.setType(msgType);

        DynamoDBQueryExpression<MsgTable> queryMsg = new DynamoDBQueryExpression<MsgTable>()
                .withHashKeyValues(msgTableServer);

        try {
            msgTableResponse = mapper.query(MsgTable.class, queryMsg);
        } catch (Exception ee) {
            Utils.logMessage("GetFreeMessageFromServer exception: " + ee.getMessage(), null);
        }

        return msgTableResponse;
    }

    private class GetMessageTask extends AsyncTask<ParamsForAsyncTask, Void, PaginatedQueryList<MsgTable>> {

        @Override
        protected PaginatedQueryList<MsgTable> doInBackground(ParamsForAsyncTask... ptaRef) {

            PaginatedQueryList<MsgTable> result = null;

            try {
                ConnectivityManager connMgr = (ConnectivityManager)
                        ptaRef[0].ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

                // Uses ConnectivityManager directly rather than Utils.isNetworkOK and makes a
                // single attempt; no network or any exception yields null.
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

                    result = GetFreeMessageFromServer(ptaRef[0].str);
                }
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(PaginatedQueryList<MsgTable> result) {
            // Runs on the main thread, so the fields are updated there before any later
            // UpdateMatchesList reads them.
            UpdateHeaderDetails(result);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // backGroundTaskDialog is set by the BackgroundTask built in onCreate, so it exists before
        // any pause.
        backGroundTaskDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != backGroundTaskDialog)
            backGroundTaskDialog.dismiss();
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        // Returns true only for SUCCESS. A user-resolvable error shows Play Services' own dialog
        // with the resolution request code, and any other error shows a toast; both return false.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this.getActivity(), result,
                        Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Utils.makeAToast(context, "This device does not support Google Play Services!");
            }
            return false;
        }
        return true;
    }

    private void showInternetConnErrorOrNoMatchesDialog(boolean internetConnFail) {

        // Used for a null response (true, connection failure) and for an empty one (false, no
        // tips). Only the title differs, and the dialog cannot be cancelled, so the user must
        // retry or close.
        new AlertDialog.Builder(context)
                .setTitle(internetConnFail ? getString(R.string.no_internet_conn) : getString(R.string.no_tip_on_server))
                .setMessage(getString(R.string.check_internet_settings))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry queues both tasks in the same message-first order as onCreate.
                        // The message task runs here whatever vip_bought holds.
                        msgTask = new GetMessageTask();
                        ParamsForAsyncTask param = new ParamsForAsyncTask(context, Constants.MsgType.FREE_LINK);
                        msgTask.execute(param);
                        bgTask = new BackgroundTask(getActivity());
                        ParamsForAsyncTask param2 = new ParamsForAsyncTask(context, lastMonthDayMatchNb);
                        bgTask.execute(param2);
                        // The host is told after both tasks are queued.
                        mainActInterface.onRetryGettingTipsFromServer();
                    }
                }).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Close finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        }).show();
    }

    private void showExitLayout() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(getString(R.string.quit_alertDialog_title))
                .setMessage(getString(R.string.quit_alertDialog_message_fetching))
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consuming the back key keeps the dialog up until one of its buttons is
                        // pressed.
                        if(keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                })
                .setPositiveButton(getString(R.string.quit_alertDialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Show the progress dialog again if the background task is still running.
                        if (bgTask.getStatus() != AsyncTask.Status.FINISHED) {
                            backGroundTaskDialog.show();
                        }
                    }
                }).setNegativeButton(getString(R.string.quit_alertDialog_quit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Stop the background task
                bgTask.cancel(true);
                Intent home_intent = new Intent(Intent.ACTION_MAIN);
                home_intent.addCategory(Intent.CATEGORY_HOME);
                home_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home_intent);
                getActivity().finish();
            }
        });
        // setCanceledOnTouchOutside is applied to the dialog returned by show().
        alertDialogWhileFetching = alertDialog.show();
        alertDialogWhileFetching.setCanceledOnTouchOutside(false);
    }
}
