/*
 * Uploads one file as a multipart/form-data POST and parses the JSON reply through GsonRequest.
 * getBody builds the body in memory and frames it with the same boundary string that
 * getBodyContentType advertises, so the two must change together.
 */
package com.mibedex.pento.utils.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.mibedex.pento.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件上传
 *
 */
public class MultipartRequest<T>  extends GsonRequest<T>{


    private File mUploadFile;
    private static final String twoHyphens = "--";
    private static final String boundary = "*****";
    private static final String end = "\r\n";

    public MultipartRequest(String url, String filePath,Class<T> clazz, Response.Listener<T> listener, 
            Response.ErrorListener errorListener) {
        super(Method.POST, url,clazz, listener, errorListener);

        // An empty or null path leaves mUploadFile null; the request still sends a part, with an
        // empty file name and no content.
        if (!TextUtils.isEmpty(filePath)) {
            mUploadFile = new File(filePath);
        }

    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            DataOutputStream ds = new DataOutputStream(bos);


            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"uploadedImage\";filename=\"" + (mUploadFile != null ? mUploadFile.getName() : "") +"\"" + end);
            ds.writeBytes(end);

            if (mUploadFile != null && mUploadFile.exists()) {
                FileInputStream fis = new FileInputStream(mUploadFile);
                byte[] buffer = new byte[8192]; 
                int length = -1;
                while ((length = fis.read(buffer)) != -1) {
                    ds.write(buffer, 0, length);
                }
                fis.close();
            } 

            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

            ds.flush();
        } catch (IOException e) {
            L.e("IOException writing to ByteArrayOutputStream");
        }

        return bos.toByteArray();
    }
}
