/*
 * Saves files that a WebView page holds only as blob: URLs. getBase64StringFromBlobUrl builds a
 * javascript: snippet that fetches the blob with XMLHttpRequest, reads it as a data URL and calls
 * Android.getBase64FromBlobData. That method decodes the data and writes it to the public
 * Downloads directory under the name chosen by blobFileName. The snippet reaches this object only
 * if it is registered on the WebView under the name Android.
 */
package com.pelbelia.common.interfaces;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 网页里 blob: 链接的下载：页面读出 blob 的 base64 交给 getBase64FromBlobData 保存到下载目录
 */
public class DownloadBlobFileJSInterface {

    public DownloadBlobFileJSInterface(Context context) {
    }

    /**
     * blob 链接带 ?filename= 时用它，没有时按下载信息推测文件名
     */
    public static String blobFileName(String blobUrl, String contentDisposition, String mimeType) {
        // Takes the text after ?filename=, e.g. blob:x?filename=a.pdf gives a.pdf.
        return blobUrl.contains("?filename=") ? blobUrl.split("\\?filename=")[1] : URLUtil.guessFileName(blobUrl, contentDisposition, mimeType);
    }

    public static String getBase64StringFromBlobUrl(String blobUrl, String fileName) {
        // The page calls back only on status 200; any other status ends without a call into the
        // app.
        return "javascript: var xhr = new XMLHttpRequest();"
                + "xhr.open('GET', '" + blobUrl + "', true);"
                + "xhr.responseType = 'blob';"
                + "xhr.onload = function() {"
                + "  if (this.status == 200) {"
                + "    var reader = new FileReader();"
                + "    reader.onloadend = function() { Android.getBase64FromBlobData(reader.result, '" + fileName + "'); };"
                + "    reader.readAsDataURL(this.response);"
                + "  }"
                + "};"
                + "xhr.send();";
    }

    /**
     * @param base64Data data URL 或纯 base64
     */
    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data, String fileName) {
        try {
            // Decodes everything after the first comma. A data URL header is dropped this way, and
            // plain base64 with no comma is decoded whole, because indexOf gives -1 and -1 + 1 is
            // 0.
            byte[] bytes = Base64.decode(base64Data.substring(base64Data.indexOf(',') + 1), Base64.DEFAULT);
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            File file = new File(dir, fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            ToastUtil.show("下载成功：" + file.getName());
        } catch (Exception e) {
            L.e("DownloadBlobFileJSInterface", "save " + fileName + " " + e);
            ToastUtil.show("下载失败");
        }
    }
}
