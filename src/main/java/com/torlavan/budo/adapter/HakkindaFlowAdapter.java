/*
 * Supplies two pages, one per entry in titles, that share one layout holding a WebView and a
 * ListView and show only one of them. Page 0 shows HTML rules text and page 1 shows a ship list.
 * Each page keeps its data in a field and hands the work to a nested wrapper class while that
 * field is null. Each wrapper shows a cancelable progress dialog and runs an AsyncTask. On success
 * it fills the given row view; on failure it shows a toast chosen from Services.ServiceError.
 * Tapping a ship with no salon list starts GetSalonList, whose result is stored on that ship
 * before notifyDataSetChanged redraws the pages.
 */
package com.torlavan.budo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.torlavan.budo.R;
import com.torlavan.budo.model.Gemi;
import com.torlavan.budo.service.Services;
import com.torlavan.budo.tools.Constants;

import java.util.List;

public class HakkindaFlowAdapter extends BaseAdapter {

    /**
     * Page titles, read by getTitle; their length also fixes getCount at 2.
     */
    private static final String[] titles = {"Yolculuk Kuralları", "Gemi Bilgileri"};
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Rules HTML, null until the first successful fetch. It is written on the background thread
     * and then reused by later getView calls, so a successful fetch is not repeated.
     */
    private String kurallarString = null;
    /**
     * Ship list shown on page 1; while it is null, getView hands page 1 to GetGemiList.
     */
    private List<Gemi> gemiList = null;

    public HakkindaFlowAdapter(Context c) {
        mContext = c;
        // The inflater comes from the context's system service, so this line needs no Activity.
        // getView still casts mContext to Activity for page 1.
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // The position itself is returned as item and id; pages hold no item objects.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both pages inflate the same layout. Which child is shown is set below by toggling
        // visibility, so a recycled view from the other page is switched over.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.hakkinda_list_webview, null);

        // With cached HTML, page 0 loads it at once; otherwise the fetch fills this same view when
        // it finishes.
        if (position == 0) {
            if (kurallarString == null) {
                GetYolculukKuralString task = new GetYolculukKuralString(convertView);
                task.Run();
            } else {
                ((WebView) convertView.findViewById(R.id.webView)).loadDataWithBaseURL(null, kurallarString, "text/html", "utf-8", null);
                ((WebView) convertView.findViewById(R.id.webView)).getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                ((WebView) convertView.findViewById(R.id.webView)).setVisibility(View.VISIBLE);
                ((ListView) convertView.findViewById(R.id.listView)).setVisibility(View.GONE);
            }

        }

        // Page 1 builds a fresh list adapter over gemiList on every call, so salon lists set on
        // ships after a fetch appear after notifyDataSetChanged.
        if (position == 1) {
            if (gemiList == null) {
                GetGemiList task = new GetGemiList(convertView);
                task.Run();
            } else {
                ((ListView) convertView.findViewById(R.id.listView)).setAdapter(new HakkindaListAdapter().new SetupListSimpleAdapter((Activity) mContext, gemiList));
                ((WebView) convertView.findViewById(R.id.webView)).setVisibility(View.GONE);
                ((ListView) convertView.findViewById(R.id.listView)).setVisibility(View.VISIBLE);
                ((ListView) convertView.findViewById(R.id.listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Salons are fetched only for a ship whose list is still null. After a
                        // success the ship keeps its list and later taps do nothing; after a
                        // failure it stays null and the next tap retries.
                        if (gemiList.get(position).getSalonList() == null) {
                            GetSalonList task = new GetSalonList(position);
                            task.Run();
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Wraps one rules fetch for the given row view; the view is kept so onPostExecute can fill it
     * after the work ends.
     */
    private class GetYolculukKuralString {
        ProgressDialog prgDialog;
        AsyncTask<String, Void, Boolean> process;
        View convertView;

        private GetYolculukKuralString(View convertView) {
            this.convertView = convertView;
        }

        /**
         * Each Run starts a new task and stores it in process, which the dialog's cancel listener
         * cancels.
         */
        @SuppressLint("NewApi")
        public void Run() {
            // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool
            // executor is named to let this task run alongside others; older versions use plain
            // execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            else
                process = new requestTask().execute("");
        }

        private class requestTask extends AsyncTask<String, Void, Boolean> {

            public requestTask() {
            }

            @Override
            protected void onPreExecute() {
                // The dialog is created on the UI thread before doInBackground and stored on the
                // wrapper, so the cancel listener and onPostExecute can both reach it.
                prgDialog = new ProgressDialog(mContext);
                prgDialog.setMessage(Constants.LoadingMessage);
                prgDialog.setCancelable(true);
                prgDialog.setCanceledOnTouchOutside(false);
                // Cancelling with back dismisses the dialog and cancels the task with
                // interruption. A cancelled AsyncTask calls onCancelled instead of onPostExecute,
                // so neither the view nor a toast is shown.
                prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        prgDialog.dismiss();
                        process.cancel(true);
                    }
                });
                prgDialog.show();
            }

            @Override
            protected Boolean doInBackground(String... arg0) {
                Boolean isSucceed = false;
                try {
                    // Runs off the UI thread and writes the shared cache field directly; any
                    // exception is printed and counted as failure.
                    kurallarString = (new Services()).new Hakkinda().getKurallar();
                    if (kurallarString != null)
                        isSucceed = true;
                    else
                        isSucceed = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isSucceed = false;
                }
                return isSucceed;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (prgDialog.isShowing())
                    prgDialog.dismiss();
                if (result) {
                    ((WebView) convertView.findViewById(R.id.webView)).loadDataWithBaseURL(null, kurallarString, "text/html", "utf-8", null);
                    ((WebView) convertView.findViewById(R.id.webView)).getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                    ((WebView) convertView.findViewById(R.id.webView)).setVisibility(View.VISIBLE);
                    ((ListView) convertView.findViewById(R.id.listView)).setVisibility(View.GONE);
                } else {
                    // Failure picks the toast from the static Services.ServiceError. Null gives
                    // the general message, and CantConnect, InvalidXML and ParseError each map to
                    // their own message; any other value shows no toast.
                    if (Services.ServiceError == null)
                        Toast.makeText(mContext, Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
                    else {
                        if (Services.ServiceError == Services.Errors.CantConnect)
                            Toast.makeText(mContext, Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
                        if (Services.ServiceError == Services.Errors.InvalidXML)
                            Toast.makeText(mContext, Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
                        if (Services.ServiceError == Services.Errors.ParseError)
                            Toast.makeText(mContext, Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
    }

    /**
     * Handles page 1 for the given row view with the same dialog, task and toast pattern as
     * GetYolculukKuralString.
     */
    private class GetGemiList {
        ProgressDialog prgDialog;
        AsyncTask<String, Void, Boolean> process;
        View convertView;

        private GetGemiList(View convertView) {
            this.convertView = convertView;
        }

        @SuppressLint("NewApi")
        public void Run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            else
                process = new requestTask().execute("");
        }

        private class requestTask extends AsyncTask<String, Void, Boolean> {

            public requestTask() {
            }

            @Override
            protected void onPreExecute() {
                prgDialog = new ProgressDialog(mContext);
                prgDialog.setMessage(Constants.LoadingMessage);
                prgDialog.setCancelable(true);
                prgDialog.setCanceledOnTouchOutside(false);
                prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        prgDialog.dismiss();
                        process.cancel(true);
                    }
                });
                prgDialog.show();
            }

            @Override
            protected Boolean doInBackground(String... arg0) {
                Boolean isSucceed = false;
                try {
                    if (gemiList != null)
                        isSucceed = true;
                    else
                        isSucceed = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isSucceed = false;
                }
                return isSucceed;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (prgDialog.isShowing())
                    prgDialog.dismiss();
                // On success the list, its visibility and the same salon click handler are set up
                // as in getView's branch for a non-null gemiList.
                if (result) {
                    ((ListView) convertView.findViewById(R.id.listView)).setAdapter(new HakkindaListAdapter().new SetupListSimpleAdapter((Activity) mContext, gemiList));
                    ((WebView) convertView.findViewById(R.id.webView)).setVisibility(View.GONE);
                    ((ListView) convertView.findViewById(R.id.listView)).setVisibility(View.VISIBLE);
                    ((ListView) convertView.findViewById(R.id.listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Same rule as in getView: a ship's salons are requested only while
                            // its list is null.
                            if (gemiList.get(position).getSalonList() == null) {
                                GetSalonList task = new GetSalonList(position);
                                task.Run();
                            }
                        }
                    });
                } else {
                    if (Services.ServiceError == null)
                        Toast.makeText(mContext, Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
                    else {
                        if (Services.ServiceError == Services.Errors.CantConnect)
                            Toast.makeText(mContext, Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
                        if (Services.ServiceError == Services.Errors.InvalidXML)
                            Toast.makeText(mContext, Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
                        if (Services.ServiceError == Services.Errors.ParseError)
                            Toast.makeText(mContext, Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
    }

    /**
     * Fetches the salons of the ship at the given position in gemiList. The position is kept in
     * the wrapper and read on both the background and the UI thread.
     */
    private class GetSalonList {
        ProgressDialog prgDialog;
        AsyncTask<String, Void, Boolean> process;
        int mPosition;
        List<Gemi.Salon> tempSalonList = null;

        private GetSalonList(int position) {
            this.mPosition = position;
        }

        @SuppressLint("NewApi")
        public void Run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                process = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            else
                process = new requestTask().execute("");
        }

        private class requestTask extends AsyncTask<String, Void, Boolean> {

            public requestTask() {
            }

            @Override
            protected void onPreExecute() {
                prgDialog = new ProgressDialog(mContext);
                prgDialog.setMessage(Constants.LoadingMessage);
                prgDialog.setCancelable(true);
                prgDialog.setCanceledOnTouchOutside(false);
                prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        prgDialog.dismiss();
                        process.cancel(true);
                    }
                });
                prgDialog.show();
            }

            @Override
            protected Boolean doInBackground(String... arg0) {
                Boolean isSucceed = false;
                try {
                    // A null gemiList throws here and the exception is caught as a failure. The
                    // result is held in this fetch's own tempSalonList until it is applied on the
                    // UI thread; a null result is a failed fetch.
                    tempSalonList = (new Services()).new Hakkinda().getSalonlar(gemiList.get(mPosition).getId());
                    if (tempSalonList != null)
                        isSucceed = true;
                    else
                        isSucceed = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isSucceed = false;
                }
                return isSucceed;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (prgDialog.isShowing())
                    prgDialog.dismiss();
                if (result) {
                    // Applied on the UI thread. The ship at the same position gets the list, the
                    // holder is cleared, and notifyDataSetChanged redraws the pages, so page 1
                    // rebuilds its list with the new salons.
                    gemiList.get(mPosition).setSalonList(tempSalonList);
                    tempSalonList = null;
                    notifyDataSetChanged();
                } else {
                    // Failure leaves the ship's salon list null, so tapping the ship again
                    // retries. The toast follows the same ServiceError mapping as the other tasks.
                    if (Services.ServiceError == null)
                        Toast.makeText(mContext, Constants.GeneralErrorMessage, Toast.LENGTH_LONG).show();
                    else {
                        if (Services.ServiceError == Services.Errors.CantConnect)
                            Toast.makeText(mContext, Constants.CantConnectMessage, Toast.LENGTH_LONG).show();
                        if (Services.ServiceError == Services.Errors.InvalidXML)
                            Toast.makeText(mContext, Constants.ServerErrorMessage, Toast.LENGTH_LONG).show();
                        if (Services.ServiceError == Services.Errors.ParseError)
                            Toast.makeText(mContext, Constants.ParseErrorMessage, Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
    }

    /**
     * Only positions 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
     */
    public String getTitle(int position) {
        return titles[position];
    }
}
