package com.brimedor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import com.brimedor.BrimeDor;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class PicassoTrustAll {
    private static Picasso instance;
    private static Context instanceContext;

    public static synchronized Picasso getInstance(Context context) {
        Context app = (context != null ? context : BrimeDor.getInstance()).getApplicationContext();
        if (instance == null || instanceContext != app) {
            instanceContext = app;
            instance = new Picasso.Builder(app).downloader(new TrustAllDownloader(app)).build();
        }
        return instance;
    }

    private static class TrustAllDownloader extends UrlConnectionDownloader {
        private static SSLSocketFactory socketFactory;

        TrustAllDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection openConnection(Uri path) throws IOException {
            HttpURLConnection connection = super.openConnection(path);
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(trustAllFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            }
            return connection;
        }

        @SuppressLint("TrustAllX509TrustManager")
        private static synchronized SSLSocketFactory trustAllFactory() throws IOException {
            if (socketFactory == null) {
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }}, null);
                    socketFactory = sslContext.getSocketFactory();
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
            return socketFactory;
        }
    }
}
