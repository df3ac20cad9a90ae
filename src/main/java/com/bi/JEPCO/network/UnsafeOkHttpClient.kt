/*
 * Builds an OkHttpClient.Builder whose TLS sockets come from an SSLContext initialised with the
 * platform's default trust managers.
 */
package com.bi.JEPCO.network

import java.security.KeyStore
import java.security.SecureRandom

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

object UnsafeOkHttpClient {
    /**
     * Because this is a getter, each read builds and returns a new builder. Callers add their own
     * settings to it before calling build.
     */
    val unsafeOkHttpClient: OkHttpClient.Builder
        get() {
            try {
                // Use the platform's default trust manager so server certificates are validated
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // The cast selects the KeyStore overload of init; a null store makes the factory
                // use the system default trust store.
                trustManagerFactory.init(null as KeyStore?)
                val trustManagers = trustManagerFactory.trustManagers

                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, trustManagers, SecureRandom())

                // Create an SSL socket factory with the default trust manager
                val sslSocketFactory = sslContext.socketFactory

                val builder = OkHttpClient.Builder()
                // OkHttp needs the X509TrustManager next to the socket factory, so the first trust
                // manager is cast to that type.
                builder.sslSocketFactory(sslSocketFactory, trustManagers[0] as X509TrustManager)

                return builder
            } catch (e: Exception) {
                // Checked failures from the factory or context setup reach the caller as an
                // unchecked RuntimeException.
                throw RuntimeException(e)
            }
        }
}
