/*
 * Checks for app updates by fetching an XML version file over HTTP on a background thread. The
 * direct child elements of the XML root are flattened into a name-to-text map, which is handed to
 * the listener, or null when fetching or parsing fails. downLoadApk separately enqueues an APK
 * download with Android's DownloadManager. Setting the listener is what starts the check, so each
 * call triggers a new fetch.
 */
package com.example.x6.configurationmaintenance.Module;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.example.x6.configurationmaintenance.Interface.OnVersionControlGetListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateManager {

    // The system property configurationmaintenance.update.url points the check at another server.
    public static final String ServiceURL=System.getProperty("configurationmaintenance.update.url","http://203.0.113.10/app/version_control.xml");
    /**
     * Keys callers can look up in the returned map; parseXml stores element names verbatim, so
     * these match only when the XML uses exactly these tag names.
     */
    public static final String version="version";
    public static final String versionCode="versionCode";
    public static final String url="url";
    public static final String releaseMessage="releaseMessage";
    public static final String md5="md5";
    public static final String ApkPath="ConfigurationMaintenance/update";

    private OnVersionControlGetListener onVersionControlGetListener;

    private final String TAG = this.getClass().getSimpleName();

    /**
     * The listener is assigned before the fetch starts, so the worker thread always sees it; it
     * must be non-null because the callbacks are not checked.
     */
    public void setOnVersionControlGetListener(OnVersionControlGetListener onVersionControlGetListener){
        this.onVersionControlGetListener = onVersionControlGetListener;
        getVersionMessage(ServiceURL);
    }

    /**
     * Only the three checked exceptions are turned into a null callback; an unchecked exception
     * ends the thread without calling the listener.
     */
    private void getVersionMessage(final String url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String,String> hashMap = parseXml(getInputStreamFromUrl(url));
                    onVersionControlGetListener.onVersionContolGet(hashMap);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    onVersionControlGetListener.onVersionContolGet(null);
                } catch (IOException e) {
                    e.printStackTrace();
                    onVersionControlGetListener.onVersionContolGet(null);
                } catch (SAXException e) {
                    e.printStackTrace();
                    onVersionControlGetListener.onVersionContolGet(null);
                }
            }
        }).start();
    }


    /**
     * The returned stream is closed by parseXml after parsing. An HTTP error status makes
     * getInputStream throw IOException, which the caller reports as null.
     */
    private InputStream getInputStreamFromUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
        InputStream inputStream =urlConnection.getInputStream();
        return inputStream;
    }


    private HashMap<String,String> parseXml(InputStream inputStream) throws ParserConfigurationException, IOException, SAXException {


        if(inputStream!=null){
            HashMap<String,String> hashMap = new HashMap<>();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPE declarations where the parser supports it, to keep external entities out
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document mXmlDoc = builder.parse(inputStream);
            inputStream.close();
            Element rootEl = mXmlDoc.getDocumentElement();
            NodeList nodeList = rootEl.getChildNodes();
            // Only direct children of the root are read, and getTextContent merges any nested
            // text. For example, <r><version> 1.2 </version></r> gives {"version":"1.2"}, and a
            // repeated tag name keeps the last value.
            for (int i = 0 ; i < nodeList.getLength() ;i++){
                Node node = nodeList.item(i);
                if(node.getNodeType() == Node.ELEMENT_NODE){
                    Element currentEl = (Element) node;
                    hashMap.put(currentEl.getNodeName(),currentEl.getTextContent().trim());
                    Log.w(TAG,currentEl.getNodeName()+"  <-->  \n"+currentEl.getTextContent().trim());
                }

            }

            return hashMap;
        }
        return null;
    }

    private void download(String url, String filePath){

    }

    /**
     * Returns -1 for a null url without contacting DownloadManager; otherwise it returns the
     * enqueue id. With apkName "app", the file goes to ConfigurationMaintenance/update/app.apk in
     * external storage. The description is set only for a non-empty message, and the title is
     * always the fixed string.
     */
    public long downLoadApk(Context context, String url, String message,String apkName) {
        if(url == null)
            return  -1;
        Uri uri = Uri.parse(url);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request requestApk = new DownloadManager.Request(uri);
        requestApk.setDestinationInExternalPublicDir(ApkPath, apkName+".apk");
        requestApk.setVisibleInDownloadsUi(true);
        requestApk.allowScanningByMediaScanner();
        requestApk.setTitle("配置维护更新下载");
        if(message!=null && message.isEmpty() == false)
            requestApk.setDescription(message);
        long downLoadId = downloadManager.enqueue(requestApk);
        return downLoadId;
    }
}
