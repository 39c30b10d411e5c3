/*
 * Downloads an update APK on a background AsyncTask, saves it to the Download folder of external
 * storage and, on success, opens it with the system package installer. checkAppVer chooses the URL
 * (the caller's or a default) and starts the task. The task streams the response body to disk and
 * reports whole-percent progress through the CallBack. Its onPostExecute then starts the install
 * intent or shows a failure toast. The callback must be set before checkAppVer, because every
 * stage calls it without a null check.
 */
package demo.ralrirex.com.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class AppUpdate {

    private static String TAG = AppUpdate.class.getSimpleName();
    /**
     * Base URL for the default download, used only when the caller passes an empty download URL.
     */
    private static final String UPDATE_SERVER = "https://www.update-server.example/";

    /**
     * Serves both as the path appended to UPDATE_SERVER for the default URL and as the local file
     * name that is written and later installed.
     */
    private static final String UPDATE_APKNAME = "inSona_To_Server.apk"; // 下载保存的文件名

    private static final String UPDATE_VERJSON = "inSona.json";

    private static final String UPDATE_SAVENAME = "inSona_To_Server.apk";

    private String newVerName = "";
    /**
     * Computed once per instance with a trailing slash. The download and the install intent both
     * build File(apkPath, UPDATE_APKNAME), so they always point at the same file.
     */
    private String apkPath =  Environment.getExternalStorageDirectory().getPath()+ "/Download/";
    private Context mCon;

    private Context mContext;
    private String mAppName;
    private boolean mGetVerFlag;
    private String mOldVerName;
    private String mDownloadUrl;

    /**
     * The context is later used on the UI thread to show a toast, build the FileProvider URI and
     * start the installer activity.
     */
    public AppUpdate(Context context, String appName, boolean getVerFlag, String oldVerName, String downloadUrl) {
        mContext = context;
        mAppName = appName;
        mGetVerFlag = getVerFlag;
        mOldVerName = oldVerName;
        mDownloadUrl = downloadUrl;
    }


    /**
     * Must be non-null before checkAppVer runs; the task calls download on it from both the worker
     * and the UI thread.
     */
    private CallBack mCallBack;
    public void setCallback(CallBack callback) {
        mCallBack = callback;
    }

    /**
     * AsyncTask.execute must be called on the main thread. A null mDownloadUrl throws
     * NullPointerException at length(); an empty one falls back to UPDATE_SERVER + UPDATE_APKNAME.
     */
    public void checkAppVer() {

        MyAsyncTask2 task = new MyAsyncTask2();
        Log.d(TAG,"mDownloadUrl:"+mDownloadUrl + " " +UPDATE_SERVER + UPDATE_APKNAME);
        if ( mDownloadUrl.length() == 0 ) {
            task.execute(UPDATE_SERVER + UPDATE_APKNAME);
        } else {
            task.execute(mDownloadUrl);
        }
    }

    class MyAsyncTask2 extends AsyncTask<String, Integer, Integer> {

        ProgressDialog dialog;
        /**
         * Gates the copy loop; onPreExecute sets it to true before doInBackground starts, so the
         * loop can run.
         */
        private boolean downFlag = false;

        /**
         * These codes are passed as the result argument of CallBack.download, with 4 marking a
         * progress report rather than a final outcome.
         */
        private int DOWNLOAD_OK = 1;
        private int DOWNLOAD_FAILED = 2;
        private int DOWNLOAD_CANCEL = 3;
        private int DOWNLOAD_PROGRESS = 4;

        /**
         * The boolean returned by mkdirs is ignored, so a directory that cannot be created
         * surfaces later as an IOException from FileOutputStream.
         */
        public void mkdirs(String dirs) {
            File file = new File(dirs);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        /**
         * Close errors are only printed, so cleanup in the finally block never replaces the
         * download result.
         */
        private void closeQuietly(Closeable c) {
            if (c == null) {
                return;
            }
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            Log.d(TAG, "MyAsyncTask2 doInBackground enter");
            // Starts as failed, so any exception or short response leaves the result at
            // DOWNLOAD_FAILED.
            int ret = DOWNLOAD_FAILED;

            HttpClient client = getHttpClient(new BasicHttpParams());
            long count = 0;
            HttpGet get = new HttpGet(params[0]);
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                // getContentLength returns -1 when the server sends no length, and that also falls
                // below the threshold below.
                count = entity.getContentLength();
                Log.d(TAG, "MyAsyncTask2 apk size: " + count);
                // For example, a 50000-byte body or an unknown length is rejected. This early
                // return still runs the finally block but skips the download(ret, 100) call, so
                // only onPostExecute reports the failure.
                if (count < 100000) {
                    Log.d(TAG, "!!!@@!!! get apk failed");
                    return ret;
                }
                is = entity.getContent();
                if (is != null) {
                    mkdirs(apkPath);
                    // FileOutputStream without append truncates any earlier file of the same name.
                    File file = new File(apkPath, UPDATE_APKNAME);
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int readNum = 0;
                    long displayNum = 0;
                    long readTotalNum = 0;
                    while (true && downFlag) {
                        readNum = is.read(buf);
                        if (readNum == -1) {
                            break;
                        }
                        fos.write(buf, 0, readNum);
                        readTotalNum += readNum;
                        // Progress is published only when the whole percentage changes; with count
                        // 200000, after 2048 bytes 204800 / 200000 gives 1, so 1 is published
                        // once.
                        if (displayNum != (readTotalNum * 100) / count) {
                            displayNum = (readTotalNum * 100) / count;
                            publishProgress((int) displayNum);
                        }
                    }
                    if (downFlag) {
                        ret = DOWNLOAD_OK;
                    } else {
                        ret = DOWNLOAD_CANCEL;
                    }
                }
                fos.flush();
            } catch (ClientProtocolException e) {
                Log.d(TAG, "##### ClientProtocolException");
                e.printStackTrace();
            } catch (IOException e) {
                Log.d(TAG, "##### IOException");
                e.printStackTrace();
            } finally {
                closeQuietly(is);
                closeQuietly(fos);
            }
            Log.d(TAG, "MyAsyncTask2 doInBackground over");
            // Runs on the worker thread, so callback code here must not touch views. A normal
            // finish therefore reaches the callback twice: here with 100, and again from
            // onPostExecute with 0.
            mCallBack.download(ret, 100);
            return ret;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d(TAG, "MyAsyncTask2 progress: " + values[0]);
            // Called on the UI thread with the percentage from publishProgress, tagged as
            // DOWNLOAD_PROGRESS.
            mCallBack.download(DOWNLOAD_PROGRESS, values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.d(TAG, "MyAsyncTask2 onPostExecute result: " + result);
            if (DOWNLOAD_OK == result) {
                //start the apk
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= 24) {
                    // getUriForFile throws IllegalArgumentException unless this authority matches
                    // a FileProvider whose paths cover the Download directory.
                    String authority = "com.ralrirex.insona.bluebee.user.fileProvider";
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(mContext.getApplicationContext(), authority, new File(apkPath, UPDATE_APKNAME));
                    Log.d(TAG,"contentUri: " + contentUri);
                    intent.setDataAndType(contentUri,"application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(apkPath, UPDATE_APKNAME)), "application/vnd.android.package-archive");
                }

                mContext.startActivity(intent);
            } else if (DOWNLOAD_FAILED == result) {
                // Only a failure shows a toast; DOWNLOAD_CANCEL is reported silently through the
                // callback.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.download_apk_failed), Toast.LENGTH_LONG).show();
            }
            mCallBack.download(result, 0);
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "MyAsyncTask2 onPreExecute");
            downFlag = true;
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "MyAsyncTask2 onCancelled");
        }

        /**
         * Builds a non-cancelable horizontal dialog whose 0 to 100 range matches the percentages
         * published by doInBackground.
         */
        private void createUpgradeProgressDialog() {
            dialog = new ProgressDialog(mContext);
            // 标题
            dialog.setTitle(R.string.ota_upgrade_progress_dialog_title);
            // 设置风格为水平进度条
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);            //最大进度
            dialog.setProgress(0);            //初始进度
            dialog.setCancelable(false);    //返回键不能取消dialog
            dialog.show();
        }

        private HttpClient getHttpClient(HttpParams params) {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null initialises an empty keystore; without it the KeyStore stays
                // uninitialised and the SSLSocketFactory constructor throws KeyStoreException.
                trustStore.load(null, null);  //do nothing, but necessary
                SSLSocketFactory sf = new SSLSocketFactoryImp(trustStore);
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
                HttpProtocolParams.setUseExpectContinue(params, true);

                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); //Http scheme
                schemeRegistry.register(new Scheme("https", sf, 443)); // https scheme register(,ssl-factory,port)

                // A thread-safe manager shares the same scheme registry and params across the http
                // and https connections this client opens.
                ClientConnectionManager conMrg = new ThreadSafeClientConnManager(params, schemeRegistry);

                return new DefaultHttpClient(conMrg, params);
            } catch (Exception e) {
                // Any failure while building the TLS setup falls back to a default client with the
                // same params, so the download still proceeds.
                return new DefaultHttpClient(params);
            }
        }
    }
}
