/*
 * Stand-in for the school's HTTP API that ApiUrl names (paths of ApiUrl with DOMAIN stripped).
 * Listens on 127.0.0.1; every API takes a POST of form fields (the avatar upload: multipart, part
 * "file") and answers {"code":0,"message":"...","data":...}, a non-zero code being an error. The
 * session is the cookie "SID" set at login and register. SMS codes are printed to System.out in
 * place of an SMS gateway (and given by lastCode). Files are served under /files/<name> from stubs/server/files
 * and from the uploaded avatars. List answers are cut to one page when the params "page" (from 1)
 * and "pageSize" are given. Paths are relative to the project directory.
 *
 * Run: java -Dserver.port=8080 -cp <gson.jar>:<classes> stubserver.StubServer
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class StubServer {
    private static final String COOKIE = "SID";

    private final HttpServer http;
    private final ExecutorService pool;
    private final SchoolApi api;
    private final Path filesDir = Paths.get("stubs/server/files");
    private final Map<String, Function<SchoolApi.Call, Object>> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private StubServer(int port) throws IOException {
        api = new SchoolApi(Paths.get("stubs/server/seed.json"));
        route();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    private void route() {
        routes.put("/advertising/selectStartUpAdvertising", api::ad);
        routes.put("/common/getLatestVersion", api::latestVersion);
        routes.put("/common/getAllSchool", api::schools);
        routes.put("/common/getAllCourse", api::courses);
        routes.put("/protocol", api::protocol);
        routes.put("/user/sendVerifyCode", api::sendVerifyCode);
        routes.put("/user/getVerifyCodeTicket", api::verifyCodeTicket);
        routes.put("/student/register", api::register);
        routes.put("/student/login", api::login);
        routes.put("/student/info", api::info);
        routes.put("/student/upload.do", api::uploadAvatar);
        routes.put("/student/editProfile", api::editProfile);
        routes.put("/student/resetPassword", api::resetPassword);
        routes.put("/student/changePassword", api::changePassword);
        routes.put("/student/questionStatus", api::questionStatus);
        routes.put("/clazzApply/add", api::applyAdd);
        routes.put("/clazzApply/getByStudent", api::applyGet);
        routes.put("/clazzApply/cancel", api::applyCancel);
        routes.put("/clazz/getClazzById", api::clazzInfo);
        routes.put("/clazz/getStudents", api::clazzStudents);
        routes.put("/clazz/getTeacherList", api::clazzTeachers);
        routes.put("/clazz/getClazzBySchoolId", api::clazzBySchool);
        routes.put("/course/getHomeList", api::homeList);
        routes.put("/video/getVideos", api::searchVideos);
        routes.put("/video/getVideoById", api::videoInfo);
        routes.put("/video/getCommentByVideoId", api::comments);
        routes.put("/video/sendComment", api::sendComment);
        routes.put("/home/getVideoQuestions", api::videoQuestions);
        routes.put("/course/submitVideoTest", api::submitVideoTest);
        routes.put("/course/getQuestionRecordById", api::testRecordQuestions);
        routes.put("/course/getTestRecord", api::testRecords);
        routes.put("/homework/getHomeworkByStudent", api::homeworkList);
        routes.put("/homework/submitHomework", api::submitHomework);
        routes.put("/homework/getHomeworkRecord", api::homeworkRecord);
        routes.put("/homework/getHomeworkByClazz", api::homeworkByClazz);
        routes.put("/homework/correctRate", api::correctRate);
        routes.put("/homework/getAllHomework", api::homeworkRecordsOfStudent);
        routes.put("/question/getExercises", api::exercises);
        routes.put("/question/unitTest", api::unitTest);
        routes.put("/question/wrongQuestions", api::wrongQuestions);
        routes.put("/question/getQuestions", api::searchQuestions);
        routes.put("/question/removeWrong", api::removeWrong);
        routes.put("/question/removeWrongAll", api::clearWrong);
        routes.put("/notice/latestNotice", api::latestNotice);
        routes.put("/notice/getListByClazz", api::noticeList);
    }

    /** Starts the server on 127.0.0.1 (port 0: a free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The SMS code waiting for the phone (null when none). */
    public String lastCode(String phone) {
        return api.lastCode(phone);
    }

    public static void main(String[] args) {
        StubServer server = start(Integer.parseInt(System.getProperty("server.port", "8080")));
        System.out.println("School API stand-in listening on http://127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else {
                serveApi(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", json(500, "服务器错误：" + e, null));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] body = api.uploads.get(name);
        Path file = filesDir.resolve(name).normalize();
        if (body == null && file.startsWith(filesDir.normalize()) && Files.isRegularFile(file)) body = Files.readAllBytes(file);
        if (body == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type != null ? type : "application/octet-stream", body);
    }

    private void serveApi(HttpExchange ex, String path) throws IOException {
        Function<SchoolApi.Call, Object> route = routes.get(path);
        if (route == null) {
            send(ex, 404, "application/json; charset=utf-8", json(404, "接口不存在：" + path, null));
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, params, files, fileNames);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
        SchoolApi.Call call = new SchoolApi.Call(params, files, fileNames, base, session(ex));
        byte[] answer;
        synchronized (api) {
            try {
                Object data = page(route.apply(call), params);
                answer = json(0, call.message, data);
            } catch (SchoolApi.ApiError e) {
                answer = json(1, e.getMessage(), null);
            }
        }
        if (call.newSession != null) ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + call.newSession + "; Path=/; HttpOnly");
        send(ex, 200, "application/json; charset=utf-8", answer);
    }

    private byte[] json(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return gson.toJson(m).getBytes(StandardCharsets.UTF_8);
    }

    /** One page of a list answer when asked for. */
    @SuppressWarnings("unchecked")
    private static Object page(Object data, Map<String, String> params) {
        int page, size;
        try {
            page = Integer.parseInt(params.get("page"));
            size = Integer.parseInt(params.get("pageSize"));
        } catch (NumberFormatException e) {
            return data;
        }
        if (!(data instanceof List)) return data;
        List<Object> list = (List<Object>) data;
        int from = Math.min(list.size(), Math.max(0, (page - 1) * size));
        return list.subList(from, Math.min(list.size(), from + Math.max(0, size)));
    }

    private static String session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        for (String header : cookies) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
            }
        }
        return null;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            try {
                into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Splits a multipart/form-data body into text fields and files. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> params,
                                       Map<String, byte[]> files, Map<String, String> fileNames) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                files.put(name, content);
                fileNames.put(name, headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
