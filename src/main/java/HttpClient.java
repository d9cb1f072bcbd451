/*
 * Runs HTTP requests on a background thread. The constructor allocates a fixed receive buffer and
 * starts the worker, and request and send publish a URL for it. run polls for that URL, opens the
 * connection through openConnection, writes any POST data and reads the body into the buffer. It
 * then publishes a copy in response and clears url. Callers wait for hasPendingRequest to turn
 * false, then call takeResponse, which hands over the data and clears it. url doubles as the busy
 * flag, so one request is in flight at a time, and cancel ends the loop after its current pass.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP请求类.<br>
 * 负责网络连接.多线程.
 */
public final class HttpClient implements Runnable {
    /**
     * When true, openConnection sends the request to the proxy URL built by buildUrl and carries
     * the real host in the X-Online-Host header.
     */
    public static boolean useProxy = true;
    //使用代理且代理已配置
    public static boolean proxyConfigured = false;

    /**
     * 线程是否运行
     */
    public boolean running = false;

    /**
     * The worker thread. A worker that finds another one here stops.
     */
    private volatile Thread thread = null;

    /**
     * 请求的URL
     */
    public volatile String url = null;

    /**
     * 请求的方式
     */
    public byte method = 0; //(0:GET 1:POST)

    /**
     * post数据
     */
    public byte[] postData = null;

    /**
     * 接收数据的缓冲区.
     */
    public byte[] buffer;

    /**
     * 缓冲区的大小.
     */
    public int bufferSize = 10240;

    /**
     * 响应数据
     */
    public volatile byte[] response = null;

    /**
     * 网络连接.
     */
    public HttpConnection conn = null;

    /**
     * HttpClient打开对象设置buffer大小 构造器一些必要数据.
     *
     * @param newBufferSize
     */
    public HttpClient(int newBufferSize) {
        this.bufferSize = newBufferSize;
        // The buffer is allocated once and reused by every request, so a body is kept only when it
        // is shorter than bufferSize.
        buffer = new byte[bufferSize];
        startThread();
    }

    /**
     * 初始化并启动线程.
     * <p>
     * 启动接收信息的线程.
     */
    private void startThread() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * 关闭线程.
     * <p>
     * 尝试关闭接收数据线程,以免一直等待接收数据,导致无法跳转等现象的发生.<br>
     */
    public final void cancel() {
        // Only clears the flag. The worker sees it at the top of its next loop pass, so a read
        // already in progress is not interrupted here.
        running = false;
    }

    /**
     * 向服务器的GET请求.
     *
     * @param url 请求的URL
     * @return 是否成功请求.
     */
    public final boolean request(String url) {
        method = 0; //设置GET方式
        postData = null;
        // Passing false for isReport skips the proxyConfigured check.
        return send(url, false);
    }

    /**
     * 发送网络请求.
     * <p>
     * 没有未完成的请求时,设置新的请求地址,由接收线程处理.
     *
     * @param url      访问的地址
     * @param isReport 是否要求已配置代理
     * @return 是否成功发送请求.
     */
    private boolean send(String url, boolean isReport) {
        if (isReport && !proxyConfigured) {
            Log.print("HTTP启动异常，代理未配置！请调用configAgent方法进行配置！");
            return false;
        }
        // A new request is refused, not queued, while url is still set.
        if (hasPendingRequest()) {
            return false;
        }
        // This only logs. The unread data stays in response until a later completed request
        // replaces it.
        if (response != null) {
            Log.print("缓冲数据非空，强制启动新请求！上一次响应数据丢失");
        }
        if (!running) {
            // Restarts the worker after cancel. Because thread is replaced, an older worker still
            // inside its loop exits on the thread check.
            startThread();
        }
        // Setting url last publishes the request to the worker, so method and postData must
        // already be set.
        this.url = url;
        return true;
    }

    /**
     * 返回数据.
     * <p>
     * 如果数据不为空,返回数据.否则返回空.
     *
     * @return HTTP返回的数据 byte[]
     */
    public final byte[] takeResponse() {
        // Read-and-clear, so each response is handed out once. It returns null while nothing has
        // arrived.
        byte[] temp = response;
        response = null;
        return temp;
    }

    /**
     * 访问线程.
     * <p>
     * 负责接收数据.
     */
    public final void run() {
        while (running && thread == Thread.currentThread()) {
            DataInputStream in = null;
            DataOutputStream out = null;
            try {
                // With no request set, the worker checks again every 300 ms.
                if (url == null) {
                    AppUtils.sleep(300L);
                    continue;
                }
                conn = openConnection(url, method);
                if (method == 1 && postData != null) {
                    out = conn.openDataOutputStream();
                    out.write(postData);
                }
                // 读取响应的数据
                if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                    int offset = 0, contentLength = -1;
                    in = conn.openDataInputStream();
                    // Reads fill the buffer from offset until read returns -1. Example: with a
                    // 10240-byte buffer and a 3000-byte body, the reads add up to offset 3000, -1
                    // ends the loop, and a 3000-byte copy is published.
                    contentLength = in.read(buffer);
                    while (contentLength >= 0) {
                        offset += contentLength;
                        // Reaching the end of the buffer stops reading. The check below then skips
                        // the copy, so such a body leaves response unchanged.
                        if (offset >= buffer.length) {
                            Log.print("HTTP响应缓冲区溢出：" + url);
                            break;
                        }
                        contentLength = in.read(buffer, offset, buffer.length
                                - offset);
                    }
                    if (offset < buffer.length) {
                        response = new byte[offset];
                        System.arraycopy(buffer, 0, response, 0, response.length);
                    }
                    in.close();
                    //关闭conn
                    if (conn != null) {
                        conn.close();
                    }
                } else {
                    Log.print("HTTP请求得到异常响应码：" + conn.getResponseCode() + " | "
                            + url);
                    conn.close();
                }
                if (out != null) {
                    out.close();
                }
                // Clearing url marks the request finished, whether a response was stored, an error
                // code came back or the buffer filled.
                url = null;
            } catch (Exception ex) {
                // On an exception url stays set, so the loop closes what it opened and tries the
                // same request again after the idle pause.
                Log.print("HTTP连接异常：" + ex.toString() + " | " + url);
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                    if (conn != null) {
                        conn.close();
                    }
                } catch (Exception e) {
                }
                AppUtils.sleep(300L);
            }
        }
    }

    /**
     * 是否有请求.
     *
     * @return URL 是否为空
     */
    public final boolean hasPendingRequest() {
        if (url != null) {
            return true;
        }
        return false;
    }

    /**
     * 打开网络连接.
     *
     * @param url    定位符
     * @param method 方法(0: GET, 1: POST)
     * @return HttpConnection
     * @throws Exception
     */
    public static final HttpConnection openConnection(String url, byte method)
            throws Exception {
        HttpConnection hc = null;
        if (useProxy) {
            // The connection is opened to the proxy URL, and the original host travels in the
            // X-Online-Host header.
            String httpUrl = buildUrl(url, true);
            Connection opened;
            // sms地址使用XConnection,其余通过Connector打开
            if (httpUrl.startsWith("sms")) {
                opened = new XConnection();
            } else {
                opened = Connector.open(httpUrl);
            }
            hc = (HttpConnection) opened;
            hc.setRequestProperty("X-Online-Host", buildUrl(url, false));
        } else {
            Connection opened;
            if (url.startsWith("sms")) {
                opened = new XConnection();
            } else {
                opened = Connector.open(url);
            }
            hc = (HttpConnection) opened;
        }
        hc.setRequestMethod(method == 0 ? HttpConnection.GET
                : HttpConnection.POST);
        return hc;
    }

    public static final String buildUrl(String url, boolean proxyUrl) {
        // 读取URL的协议
        int protocolIndex = url.indexOf("//");
        int pathIndex = url.indexOf('/', protocolIndex + 2);
        String hostURL;
        String fullURL;
        if (pathIndex != -1) {
            hostURL = url.substring(protocolIndex + 2, pathIndex);
            fullURL = "http://10.0.0.172:80" + url.substring(pathIndex);
        } else {
            hostURL = url.substring(protocolIndex + 2);
            fullURL = "http://10.0.0.172:80";
        }
        Log.print("httpUrl = " + (proxyUrl ? fullURL : hostURL));
        return proxyUrl ? fullURL : hostURL;
    }
}
