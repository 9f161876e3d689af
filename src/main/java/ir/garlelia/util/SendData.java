package ir.garlelia.util;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import ir.garlelia.iabutil.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;

public class SendData {

    /** The setting that holds the server's base address, ending with a slash. */
    public static final String API_URL = "API_URL";

    public static String apiUrl() {
        return Setting.get(API_URL, "http://api.service.example/api/");
    }

    public static void SendData(int flags) {
        try {
            int marketid = 1;
            switch (Setting.MARKET) {
                case Bazar:
                    marketid = 1;
                    break;
                case Myket:
                    marketid = 2;
                    break;
                case Google:
                    marketid = 3;
                    break;
                case Self:
                    marketid = 4;
                    break;
            }
            PackageInfo pInfo = null;

            pInfo = ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0);
            DownloadWebPageTask task = new DownloadWebPageTask();
            task.execute(apiUrl() + "data/?userid=" + UserConfig.getClientUserId() + "&flags=" + flags + "&version=" + pInfo.versionCode + "&androidsdk=" + Build.VERSION.SDK_INT + "&push=" + UserConfig.pushString + "&phone=" + UserConfig.getCurrentUser().phone + "&marketid=" + marketid + "&clone=1");

        } catch (Exception e) {
            Log.d("SendData", "" + e);
        }


    }

    public static void GetPush(int flags) {
        try {
            PackageInfo pInfo = ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0);
            DownloadWebPageTask task = new DownloadWebPageTask();
            task.showAlert = true;
            task.execute(apiUrl() + "Push/?userid=" + UserConfig.getClientUserId() + "&flags=" + flags + "&version=" + pInfo.versionCode + "&androidsdk=" + Build.VERSION.SDK_INT + "&push=" + UserConfig.pushString + "&phone=" + UserConfig.getCurrentUser().phone + "&clone=1");
        } catch (Exception e) {
            Log.d("SendData", "" + e);
        }
    }

    final public static String readPage2(String urls) {
        String result;
        try {
            if (!urls.endsWith("/") && urls.contains("?")) {
                urls += "&time=" + ConnectionsManager.getInstance().getCurrentTime();
                urls += "&clone=1";
            }
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(urls);
            httpget.setHeader("hashcode", getSecurityToken(urls.toLowerCase()));
            httpget.setHeader("phone", UserConfig.getCurrentUser().phone);
            httpget.setHeader("authcode", Setting.get("Authcode", "null"));
            httpget.setHeader("clone", "1");
            HttpResponse response = httpclient.execute(httpget);
            StatusLine statusLine = response.getStatusLine();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (statusLine.getStatusCode() == 200) {
                response.getEntity().writeTo(out);
                result = out.toString();
                out.close();
            } else {
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }

        } catch (Exception e) {

            result = "{\"Coin\":-1000000,\"Status\":11,\"Comment\":\"خطا در اتصال: \n" + (e.getMessage() != null ? e.getMessage() : e.toString()).replaceAll("\"", "-").replaceAll("'", "'") + "\"}";
        }
        return result;
    }

    final static protected String readPage(String urls) {
        try {
            URL url = new URL(urls);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()));

            String page = "";
            String line;
            try {
                while ((line = in.readLine()) != null) {
                    page += line + "\n";
                }
            } finally {
                in.close();
            }
            return page;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }



    private static String getSecurityToken(String input) {
        long res = 0;
        for (int i = 0; i < input.length(); i++) {
            res += input.charAt(i) * (1L << (i + 29) % 49);
        }
        try {
            return (Base64.encode(MessageDigest.getInstance("MD5").digest((input + res).getBytes()))).replace("=", "$");
        } catch (NoSuchAlgorithmException e) {
            throw new Error(e);
        }
    }

    public static void SendData(String url, final MyHttpResponse response) {
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            protected String doInBackground(String... str) {
                String iResponse = null;
                try {
                    iResponse = readPage2(str[0]);
                    if (iResponse == null || iResponse.length() == 0) {
                        iResponse = readPage(str[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return iResponse;
            }

            protected void onPostExecute(final String result) {
                try {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            response.onResponse(result);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute(url);

    }

    private static class DownloadWebPageTask extends AsyncTask<String, Void, String> {
        boolean showAlert = false;

        @Override
        protected String doInBackground(String... urls) {
            String result = null;
            try {
                result = readPage(urls[0]);
                if (result == null || result.length() == 0) {
                    result = readPage(urls[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                if (showAlert && result != null) {
                    Setting.set("lastcheck", Calendar.getInstance().getTimeInMillis());
                    try {
                        JSONObject object = new JSONObject(result);
                        object.put("isReady", false);
                        PushUtils.saveJson(object);
                        PushUtils.handleReceviedPush(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface MyHttpResponse {
        public void onResponse(String response);
    }
}
