package com.ralroren.mcsvr;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * HTTP requests through Apache HttpClient 4.x.
 */
public class HttpUtils {
	/**
	 * GET host + path with the query parameters URL-encoded in UTF-8 and the given headers. The
	 * caller reads the response's entity. method is always "GET" here.
	 */
	public static HttpResponse doGet(String host, String path, String method,
			Map<String, String> headers, Map<String, String> querys) throws Exception {
		StringBuilder url = new StringBuilder(host).append(path);
		char sep = '?';
		for (Map.Entry<String, String> q : querys.entrySet()) {
			url.append(sep).append(URLEncoder.encode(q.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(q.getValue(), "UTF-8"));
			sep = '&';
		}
		HttpGet request = new HttpGet(url.toString());
		for (Map.Entry<String, String> h : headers.entrySet())
			request.addHeader(h.getKey(), h.getValue());
		// The TLS factory is made only for an https host: its class needs a newer
		// org.apache.http.conn.ssl than the one Android's framework carries.
		RegistryBuilder<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory());
		if (host.startsWith("https:"))
			schemes.register("https", SSLConnectionSocketFactory.getSocketFactory());
		return HttpClientBuilder.create()
				.setConnectionManager(new BasicHttpClientConnectionManager(schemes.build()))
				.build().execute(request);
	}
}
