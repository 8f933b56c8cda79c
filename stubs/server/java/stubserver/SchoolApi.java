/*
 * Stand-in for the school's HTTP API (the server behind ApiUrl): the data, loaded from
 * stubs/server/seed.json and kept in memory, and one method per API computing its answer from
 * that data and from what earlier calls changed. StubServer does the HTTP side.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class SchoolApi {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern RELATIVE = Pattern.compile("now([+-]\\d+)d (\\d\\d:\\d\\d:\\d\\d)");

    /** An answer with a non-zero code; its message is shown by the app. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What one API call gets: its params, uploaded files, the session and the URL base. */
    static class Call {
        final Map<String, String> params;
        final Map<String, byte[]> files;
        final Map<String, String> fileNames;
        final String base;
        final String session;
        String newSession;
        String message = "操作成功";

        Call(Map<String, String> params, Map<String, byte[]> files, Map<String, String> fileNames, String base, String session) {
            this.params = params;
            this.files = files;
            this.fileNames = fileNames;
            this.base = base;
            this.session = session;
        }

        String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int num(String key) {
            try {
                return Integer.parseInt(str(key));
            } catch (NumberFormatException e) {
                throw new ApiError(1, "参数错误：" + key);
            }
        }

        boolean has(String key) {
            return !str(key).isEmpty();
        }
    }

    // ---- the data (field names are the seed's keys) ----
    static class School { int id; String name; }
    static class Clazz { int id; int schoolId; String name; int masterId; }
    static class Course { int id; String name; }
    static class Teacher { int id; String name; String phone; String avatar; int courseId; List<Integer> clazzIds = new ArrayList<>(); }
    static class Student { int id; String phone; String password; String name; String avatar; String emergencyContact; int sex; int clazzId; }
    static class Question { int id; int courseId; int grade; int volume; int unit; String teachingMaterialVersion; int type; String content; String a; String b; String c; String d; String answer; String analysis; String tag; }
    static class Video { int id; int courseId; int clazzId; String title; String tag; int grade; int volume; int unit; int lesson; String avatar; String vodId; int visitTimes; String createTime; List<Integer> questionIds = new ArrayList<>(); }
    static class Comment { int id; int videoId; int studentId; String comment; String createTime; }
    static class Exercises { int id; List<Integer> questionIds = new ArrayList<>(); }
    static class Homework { int id; int clazzId; int courseId; int teacherId; int exercisesId; String name; String createTime; String expireTime; }
    static class Submission { int homeworkId; int studentId; List<String> answers = new ArrayList<>(); int amendTimes; long elapsedTime; String finishedTime; }
    static class Answer { int questionId; String myAnswer; }
    static class TestRecord { int id; int studentId; int videoId; List<Answer> answers = new ArrayList<>(); String createTime; }
    static class Wrong { int id; int studentId; int questionId; String createTime; }
    static class Notice { int id; int clazzId; int teacherId; String content; String createTime; }
    static class Application { int id; int studentId; int clazzId; int status; String createTime; } // status: 0 pending, 1 accepted, 2 refused, 3 cancelled
    static class Ad { String pic; String link; }
    static class Version { int version; String versionName; String src; String desc; int must_update; }

    static class Seed {
        List<Course> courses = new ArrayList<>();
        List<School> schools = new ArrayList<>();
        List<Clazz> clazzes = new ArrayList<>();
        List<Teacher> teachers = new ArrayList<>();
        List<Student> students = new ArrayList<>();
        List<Question> questions = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Exercises> exercises = new ArrayList<>();
        List<Homework> homework = new ArrayList<>();
        List<Submission> submissions = new ArrayList<>();
        List<TestRecord> testRecords = new ArrayList<>();
        List<Wrong> wrongQuestions = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
        List<Application> applications = new ArrayList<>();
        Ad ad;
        Version version;
        String protocol;
    }

    private final Gson gson = new Gson();
    private final Seed db;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();      // phone#actionType -> code
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>(); // phone -> last code sent
    private final Map<String, String[]> tickets = new HashMap<>();     // ticket -> {phone, actionType}
    /** Uploaded avatars by file name, served under /files/ next to the seed's files. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    SchoolApi(Path seedFile) throws IOException {
        try (Reader in = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            db = gson.fromJson(in, Seed.class);
        }
        for (Video v : db.videos) v.createTime = resolve(v.createTime);
        for (Comment c : db.comments) c.createTime = resolve(c.createTime);
        for (Homework h : db.homework) {
            h.createTime = resolve(h.createTime);
            h.expireTime = resolve(h.expireTime);
        }
        for (Submission s : db.submissions) s.finishedTime = resolve(s.finishedTime);
        for (TestRecord r : db.testRecords) r.createTime = resolve(r.createTime);
        for (Wrong w : db.wrongQuestions) w.createTime = resolve(w.createTime);
        for (Notice n : db.notices) n.createTime = resolve(n.createTime);
        for (Application a : db.applications) a.createTime = resolve(a.createTime);
    }

    /** "now-3d 20:00:00" -> that time 3 days before today; other text is kept. */
    private static String resolve(String time) {
        Matcher m = time == null ? null : RELATIVE.matcher(time);
        if (m == null || !m.matches()) return time;
        return LocalDateTime.of(LocalDate.now().plusDays(Integer.parseInt(m.group(1))), LocalTime.parse(m.group(2))).format(TIME);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    // ---- helpers ----
    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static String url(Call c, String path) {
        return path != null && path.startsWith("/") ? c.base + path : path;
    }

    private static ApiError fail(String message) {
        return new ApiError(1, message);
    }

    private Student me(Call c) {
        Integer id = c.session == null ? null : sessions.get(c.session);
        Student s = id == null ? null : student(id);
        if (s == null) throw new ApiError(401, "请先登录");
        return s;
    }

    private Student meOrNull(Call c) {
        Integer id = c.session == null ? null : sessions.get(c.session);
        return id == null ? null : student(id);
    }

    private void startSession(Call c, Student s) {
        c.newSession = UUID.randomUUID().toString().replace("-", "");
        sessions.put(c.newSession, s.id);
    }

    private Student student(int id) {
        return db.students.stream().filter(s -> s.id == id).findFirst().orElse(null);
    }

    private Student studentByPhone(String phone) {
        return db.students.stream().filter(s -> s.phone.equals(phone)).findFirst().orElse(null);
    }

    private Clazz clazz(int id) {
        return db.clazzes.stream().filter(x -> x.id == id).findFirst().orElse(null);
    }

    private School school(int id) {
        return db.schools.stream().filter(x -> x.id == id).findFirst().orElse(null);
    }

    private Teacher teacher(int id) {
        return db.teachers.stream().filter(x -> x.id == id).findFirst().orElse(null);
    }

    private Question question(int id) {
        return db.questions.stream().filter(x -> x.id == id).findFirst().orElse(null);
    }

    private Video video(int id) {
        Video v = db.videos.stream().filter(x -> x.id == id).findFirst().orElse(null);
        if (v == null) throw fail("视频不存在");
        return v;
    }

    private Homework homework(int id) {
        Homework h = db.homework.stream().filter(x -> x.id == id).findFirst().orElse(null);
        if (h == null) throw fail("作业不存在");
        return h;
    }

    private List<Question> questions(List<Integer> ids) {
        return ids.stream().map(this::question).filter(q -> q != null).collect(Collectors.toList());
    }

    private List<Question> exercises(int id) {
        Exercises e = db.exercises.stream().filter(x -> x.id == id).findFirst().orElse(null);
        return e == null ? new ArrayList<>() : questions(e.questionIds);
    }

    private Submission submission(int homeworkId, int studentId) {
        return db.submissions.stream().filter(s -> s.homeworkId == homeworkId && s.studentId == studentId).findFirst().orElse(null);
    }

    /** Trimmed and ignoring case, as the app compares. */
    private static boolean right(Question q, String myAnswer) {
        return myAnswer != null && q.answer != null && !myAnswer.trim().isEmpty()
                && myAnswer.trim().toUpperCase().equals(q.answer.trim().toUpperCase());
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private double homeworkScore(Homework h, List<String> answers) {
        List<Question> qs = exercises(h.exercisesId);
        int ok = 0;
        for (int i = 0; i < qs.size(); i++) if (i < answers.size() && right(qs.get(i), answers.get(i))) ok++;
        return qs.isEmpty() ? 0 : round2(ok * 100.0 / qs.size());
    }

    private int testScore(TestRecord r) {
        List<Question> qs = questions(video(r.videoId).questionIds);
        int ok = 0;
        for (Question q : qs) if (right(q, myAnswer(r, q.id))) ok++;
        return qs.isEmpty() ? 0 : (int) Math.round(ok * 100.0 / qs.size());
    }

    private static String myAnswer(TestRecord r, int questionId) {
        return r.answers.stream().filter(a -> a.questionId == questionId).map(a -> a.myAnswer).findFirst().orElse(null);
    }

    private void recordWrong(Student s, Question q, String myAnswer) {
        if (right(q, myAnswer)) return;
        boolean known = db.wrongQuestions.stream().anyMatch(w -> w.studentId == s.id && w.questionId == q.id);
        if (known) return;
        Wrong w = new Wrong();
        w.id = db.wrongQuestions.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        w.studentId = s.id;
        w.questionId = q.id;
        w.createTime = now();
        db.wrongQuestions.add(w);
    }

    // ---- views: the entity field names of the app ----
    private Map<String, Object> userView(Call c, Student s) {
        return obj("id", s.id, "name", s.name, "phone", s.phone, "avatar", url(c, s.avatar),
                "emergencyContact", s.emergencyContact, "sex", s.sex, "clazzId", s.clazzId);
    }

    private Map<String, Object> teacherView(Call c, Teacher t) {
        return t == null ? null : obj("id", t.id, "name", t.name, "phone", t.phone, "avatar", url(c, t.avatar), "courseId", t.courseId);
    }

    private Map<String, Object> questionView(Call c, Question q) {
        return obj("id", q.id, "type", q.type, "content", url(c, q.content), "a", q.a, "b", q.b, "c", q.c, "d", q.d,
                "answer", q.answer, "analysis", q.analysis, "tag", q.tag);
    }

    private Map<String, Object> answeredView(Call c, Question q, String myAnswer) {
        Map<String, Object> m = questionView(c, q);
        m.put("myAnswer", myAnswer);
        return m;
    }

    private Map<String, Object> videoView(Call c, Video v, Student me) {
        TestRecord last = me == null ? null : db.testRecords.stream()
                .filter(r -> r.studentId == me.id && r.videoId == v.id)
                .max(Comparator.comparing((TestRecord r) -> r.createTime).thenComparing(r -> r.id)).orElse(null);
        long comments = db.comments.stream().filter(x -> x.videoId == v.id).count();
        return obj("id", v.id, "courseId", v.courseId, "title", v.title, "avatar", url(c, v.avatar), "tag", v.tag,
                "vodId", url(c, v.vodId), "createTime", v.createTime, "visitTimes", v.visitTimes,
                "videoCommentCount", comments, "videoTestRecordId", last == null ? 0 : last.id,
                "score", last == null ? 0 : testScore(last));
    }

    private Map<String, Object> applicationView(Application a) {
        Clazz cl = clazz(a.clazzId);
        School sc = cl == null ? null : school(cl.schoolId);
        return obj("id", a.id, "clazzId", a.clazzId, "clazzName", cl == null ? null : cl.name,
                "schoolId", sc == null ? 0 : sc.id, "schoolName", sc == null ? null : sc.name,
                "status", a.status, "createTime", a.createTime);
    }

    private Map<String, Object> noticeView(Notice n) {
        Teacher t = teacher(n.teacherId);
        return obj("id", n.id, "clazzId", n.clazzId, "senderName", t == null ? "" : t.name, "content", n.content, "createTime", n.createTime);
    }

    // ---- common ----
    Object ad(Call c) {
        return db.ad == null ? null : obj("pic", url(c, db.ad.pic), "link", db.ad.link);
    }

    Object latestVersion(Call c) {
        Version v = db.version;
        return obj("version", v.version, "versionName", v.versionName, "version_code", v.version,
                "src", url(c, v.src), "desc", v.desc, "must_update", v.must_update);
    }

    Object protocol(Call c) {
        return obj("html", db.protocol);
    }

    Object schools(Call c) {
        return db.schools.stream().map(s -> obj("id", s.id, "name", s.name)).collect(Collectors.toList());
    }

    Object courses(Call c) {
        return db.courses.stream().map(x -> obj("id", x.id, "name", x.name)).collect(Collectors.toList());
    }

    // ---- account ----
    Object sendVerifyCode(Call c) {
        String phone = c.str("phone");
        int type = c.num("actionType");
        if (!phone.matches("\\d{11}")) throw fail("手机号格式不正确");
        Student s = studentByPhone(phone);
        if (type == 1 && s != null) throw fail("该手机号已注册");
        if (type == 2 && s == null) throw fail("该手机号未注册");
        if (type != 1 && type != 2) throw fail("验证类型错误");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "#" + type, code);
        lastCodes.put(phone, code);
        System.out.println("[SMS] to " + phone + ": 验证码 " + code + " (actionType " + type + ")");
        c.message = "验证码已发送";
        return null;
    }

    Object verifyCodeTicket(Call c) {
        String key = c.str("phone") + "#" + c.num("actionType");
        String code = smsCodes.get(key);
        if (code == null || !code.equals(c.str("code"))) throw fail("短信验证码错误");
        smsCodes.remove(key);
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, new String[]{c.str("phone"), c.str("actionType")});
        return obj("ticket", ticket);
    }

    private String ticketPhone(Call c, String type) {
        String[] t = tickets.get(c.str("ticket"));
        if (t == null || !t[1].equals(type)) throw fail("验证已失效，请重新获取验证码");
        return t[0];
    }

    Object register(Call c) {
        String phone = ticketPhone(c, "1");
        if (!c.has("name")) throw fail("请输入姓名");
        if (!c.has("password")) throw fail("请输入密码");
        if (studentByPhone(phone) != null) throw fail("该手机号已注册");
        tickets.remove(c.str("ticket"));
        Student s = new Student();
        s.id = db.students.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        s.phone = phone;
        s.name = c.str("name");
        s.password = c.params.get("password");
        db.students.add(s);
        startSession(c, s);
        c.message = "注册成功";
        return userView(c, s);
    }

    Object resetPassword(Call c) {
        String phone = ticketPhone(c, "2");
        if (!c.has("newPassword")) throw fail("请输入密码");
        Student s = studentByPhone(phone);
        if (s == null) throw fail("该手机号未注册");
        tickets.remove(c.str("ticket"));
        s.password = c.params.get("newPassword");
        c.message = "密码重置成功";
        return null;
    }

    Object login(Call c) {
        Student s = studentByPhone(c.str("phone"));
        if (s == null) throw fail("该手机号未注册");
        if (!s.password.equals(c.params.get("password"))) throw fail("密码错误");
        startSession(c, s);
        c.message = "登录成功";
        return userView(c, s);
    }

    Object info(Call c) {
        return userView(c, me(c));
    }

    Object editProfile(Call c) {
        Student s = me(c);
        if (c.params.containsKey("name")) {
            if (s.clazzId != 0) throw fail("已加入班级的用户不能修改真实姓名！");
            if (!c.has("name")) throw fail("姓名不能为空");
            s.name = c.str("name");
        } else if (c.params.containsKey("emergencyContact")) {
            if (!c.has("emergencyContact")) throw fail("紧急联系人不能为空");
            s.emergencyContact = c.str("emergencyContact");
        } else if (c.params.containsKey("sex")) {
            int sex = c.num("sex");
            if (sex != 0 && sex != 1) throw fail("性别取值错误");
            s.sex = sex;
        } else {
            throw fail("没有要修改的信息");
        }
        c.message = "修改成功";
        return userView(c, s);
    }

    Object uploadAvatar(Call c) {
        Student s = me(c);
        byte[] file = c.files.get("file");
        if (file == null || file.length == 0) throw fail("请选择图片");
        String original = c.fileNames.getOrDefault("file", "");
        String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = "avatar-" + s.id + "-" + (uploads.size() + 1) + ext;
        uploads.put(name, file);
        s.avatar = "/files/" + name;
        c.message = "头像上传成功";
        return obj("avatar", url(c, s.avatar));
    }

    Object changePassword(Call c) {
        Student s = me(c);
        if (!s.password.equals(c.params.get("oldPassword"))) throw fail("原密码错误");
        if (!c.has("newPassword")) throw fail("请输入新密码");
        s.password = c.params.get("newPassword");
        c.message = "密码修改成功";
        return null;
    }

    /** Questions answered (non-empty answers in tests and homework) and those answered right. */
    Object questionStatus(Call c) {
        Student s = me(c);
        int total = 0, ok = 0;
        for (TestRecord r : db.testRecords) {
            if (r.studentId != s.id) continue;
            for (Question q : questions(video(r.videoId).questionIds)) {
                String a = myAnswer(r, q.id);
                if (a == null || a.trim().isEmpty()) continue;
                total++;
                if (right(q, a)) ok++;
            }
        }
        for (Submission sub : db.submissions) {
            if (sub.studentId != s.id) continue;
            List<Question> qs = exercises(homework(sub.homeworkId).exercisesId);
            for (int i = 0; i < qs.size() && i < sub.answers.size(); i++) {
                String a = sub.answers.get(i);
                if (a == null || a.trim().isEmpty()) continue;
                total++;
                if (right(qs.get(i), a)) ok++;
            }
        }
        return obj("total", total, "right", ok);
    }

    // ---- classes ----
    Object clazzBySchool(Call c) {
        int schoolId = c.num("schoolId");
        return db.clazzes.stream().filter(x -> x.schoolId == schoolId)
                .map(x -> obj("id", x.id, "name", x.name, "schoolId", x.schoolId)).collect(Collectors.toList());
    }

    Object applyAdd(Call c) {
        Student s = me(c);
        Clazz cl = clazz(c.num("clazzId"));
        if (cl == null) throw fail("班级不存在");
        if (s.clazzId == cl.id) throw fail("你已经在这个班级了");
        if (db.applications.stream().anyMatch(a -> a.studentId == s.id && a.clazzId == cl.id && a.status == 0))
            throw fail("已申请加入该班级，请等待老师审核");
        Application a = new Application();
        a.id = db.applications.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        a.studentId = s.id;
        a.clazzId = cl.id;
        a.status = 0;
        a.createTime = now();
        db.applications.add(a);
        c.message = "申请已提交";
        return applicationView(a);
    }

    Object applyGet(Call c) {
        Student s = me(c);
        return db.applications.stream().filter(a -> a.studentId == s.id)
                .sorted(Comparator.comparing((Application a) -> a.createTime).reversed())
                .map(this::applicationView).collect(Collectors.toList());
    }

    Object applyCancel(Call c) {
        Student s = me(c);
        int id = c.num("id");
        Application a = db.applications.stream().filter(x -> x.id == id && x.studentId == s.id).findFirst().orElse(null);
        if (a == null) throw fail("申请不存在");
        if (a.status != 0) throw fail("该申请已处理，不能取消");
        a.status = 3;
        c.message = "已取消申请";
        return null;
    }

    Object clazzInfo(Call c) {
        me(c);
        Clazz cl = clazz(c.num("clazzId"));
        if (cl == null) throw fail("您尚未加入班级！");
        long pupils = db.students.stream().filter(s -> s.clazzId == cl.id).count();
        return obj("clazz", obj("id", cl.id, "name", cl.name), "master", teacherView(c, teacher(cl.masterId)), "studentNumber", pupils);
    }

    Object clazzStudents(Call c) {
        me(c);
        int clazzId = c.num("clazzId");
        return db.students.stream().filter(s -> s.clazzId == clazzId && clazzId != 0)
                .map(s -> obj("id", s.id, "name", s.name, "avatar", url(c, s.avatar), "sex", s.sex, "clazzId", s.clazzId))
                .collect(Collectors.toList());
    }

    Object clazzTeachers(Call c) {
        me(c);
        int clazzId = c.num("clazzId");
        return db.teachers.stream().filter(t -> t.clazzIds.contains(clazzId)).map(t -> teacherView(c, t)).collect(Collectors.toList());
    }

    // ---- videos ----
    Object homeList(Call c) {
        Student s = me(c);
        if (s.clazzId == 0) throw fail("请先加入班级");
        int courseId = c.num("courseId");
        List<Map<String, Object>> videos = db.videos.stream().filter(v -> v.courseId == courseId && v.clazzId == s.clazzId)
                .sorted(Comparator.comparing((Video v) -> v.createTime).reversed())
                .map(v -> videoView(c, v, s)).collect(Collectors.toList());
        return obj("video", videos);
    }

    /** Videos whose title or tag holds the text, narrowed by the optional filters. */
    Object searchVideos(Call c) {
        String text = c.str("searchText");
        Student s = meOrNull(c);
        return db.videos.stream()
                .filter(v -> text.isEmpty() || v.title.contains(text) || (v.tag != null && v.tag.contains(text)))
                .filter(v -> !c.has("courseId") || v.courseId == c.num("courseId"))
                .filter(v -> !c.has("grade") || v.grade == c.num("grade"))
                .filter(v -> !c.has("volume") || v.volume == c.num("volume"))
                .filter(v -> !c.has("unit") || v.unit == c.num("unit"))
                .filter(v -> !c.has("lesson") || v.lesson == c.num("lesson"))
                .sorted(Comparator.comparing((Video v) -> v.createTime).reversed())
                .map(v -> videoView(c, v, s)).collect(Collectors.toList());
    }

    Object videoInfo(Call c) {
        Video v = video(c.num("videoId"));
        v.visitTimes++;
        return videoView(c, v, meOrNull(c));
    }

    Object comments(Call c) {
        int videoId = video(c.num("videoId")).id;
        return db.comments.stream().filter(x -> x.videoId == videoId)
                .sorted(Comparator.comparing((Comment x) -> x.createTime).thenComparing(x -> x.id).reversed())
                .map(x -> {
                    Student s = student(x.studentId);
                    return obj("id", x.id, "userName", s == null ? "" : s.name, "userAvatar", s == null ? null : url(c, s.avatar),
                            "comment", x.comment, "createTime", x.createTime);
                }).collect(Collectors.toList());
    }

    Object sendComment(Call c) {
        Student s = me(c);
        Video v = video(c.num("videoId"));
        if (!c.has("comment")) throw fail("请输入评论再提交");
        Comment x = new Comment();
        x.id = db.comments.stream().mapToInt(y -> y.id).max().orElse(0) + 1;
        x.videoId = v.id;
        x.studentId = s.id;
        x.comment = c.str("comment");
        x.createTime = now();
        db.comments.add(x);
        c.message = "评论成功";
        return null;
    }

    Object videoQuestions(Call c) {
        return questions(video(c.num("videoId")).questionIds).stream().map(q -> questionView(c, q)).collect(Collectors.toList());
    }

    Object submitVideoTest(Call c) {
        Student s = me(c);
        Video v = video(c.num("videoId"));
        List<Answer> answers;
        try {
            answers = gson.fromJson(c.str("answerList"), new TypeToken<List<Answer>>() {}.getType());
        } catch (JsonParseException e) {
            throw fail("答案格式错误");
        }
        if (answers == null) throw fail("答案不能为空");
        TestRecord r = new TestRecord();
        r.id = db.testRecords.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        r.studentId = s.id;
        r.videoId = v.id;
        r.createTime = now();
        for (Question q : questions(v.questionIds)) {
            Answer a = answers.stream().filter(x -> x.questionId == q.id).findFirst().orElse(null);
            if (a != null) r.answers.add(a);
            recordWrong(s, q, a == null ? null : a.myAnswer);
        }
        db.testRecords.add(r);
        c.message = "提交成功";
        return obj("id", r.id, "score", testScore(r));
    }

    Object testRecordQuestions(Call c) {
        Student s = me(c);
        int id = c.num("recordId");
        TestRecord r = db.testRecords.stream().filter(x -> x.id == id && x.studentId == s.id).findFirst().orElse(null);
        if (r == null) throw fail("测试记录不存在");
        return questions(video(r.videoId).questionIds).stream().map(q -> answeredView(c, q, myAnswer(r, q.id))).collect(Collectors.toList());
    }

    Object testRecords(Call c) {
        Student s = me(c);
        return db.testRecords.stream().filter(r -> r.studentId == s.id)
                .sorted(Comparator.comparing((TestRecord r) -> r.createTime).thenComparing(r -> r.id).reversed())
                .map(r -> {
                    Video v = video(r.videoId);
                    return obj("id", r.id, "videoId", v.id, "videoName", v.title, "videoAvatar", url(c, v.avatar),
                            "score", testScore(r), "createTime", r.createTime);
                }).collect(Collectors.toList());
    }

    // ---- homework ----
    Object homeworkList(Call c) {
        Student s = me(c);
        return db.homework.stream().filter(h -> h.clazzId == s.clazzId && s.clazzId != 0)
                .sorted(Comparator.comparing((Homework h) -> h.createTime).reversed())
                .map(h -> {
                    Submission sub = submission(h.id, s.id);
                    Teacher t = teacher(h.teacherId);
                    return obj("id", h.id, "courseId", h.courseId, "clazzId", h.clazzId, "exercisesId", h.exercisesId,
                            "name", h.name, "teacherName", t == null ? "" : t.name, "expireTime", h.expireTime,
                            "createTime", sub == null ? h.createTime : sub.finishedTime,
                            "hasDone", sub == null ? 0 : 1, "score", sub == null ? 0 : homeworkScore(h, sub.answers));
                }).collect(Collectors.toList());
    }

    Object exercises(Call c) {
        me(c);
        int id = c.has("exercisesId") ? c.num("exercisesId") : homework(c.num("homeworkId")).exercisesId;
        return exercises(id).stream().map(q -> questionView(c, q)).collect(Collectors.toList());
    }

    /** Scores the answers (by position); a second submit is an amendment of the first. */
    Object submitHomework(Call c) {
        Student s = me(c);
        Homework h = homework(c.num("homeworkId"));
        if (LocalDateTime.parse(h.expireTime, TIME).isBefore(LocalDateTime.now())) throw fail("作业已过截止时间");
        List<String> answers;
        try {
            answers = gson.fromJson(c.str("answerList"), new TypeToken<List<String>>() {}.getType());
        } catch (JsonParseException e) {
            throw fail("答案格式错误");
        }
        if (answers == null) throw fail("答案不能为空");
        Submission sub = submission(h.id, s.id);
        if (sub == null) {
            sub = new Submission();
            sub.homeworkId = h.id;
            sub.studentId = s.id;
            try {
                sub.elapsedTime = Long.parseLong(c.str("finishedTime"));
            } catch (NumberFormatException e) {
                sub.elapsedTime = 0;
            }
            sub.finishedTime = now();
            db.submissions.add(sub);
        } else {
            sub.amendTimes++;
        }
        sub.answers = answers;
        List<Question> qs = exercises(h.exercisesId);
        for (int i = 0; i < qs.size(); i++) recordWrong(s, qs.get(i), i < answers.size() ? answers.get(i) : null);
        c.message = "提交成功";
        return obj("score", homeworkScore(h, answers), "amendTimes", sub.amendTimes);
    }

    Object homeworkRecord(Call c) {
        Student s = me(c);
        Homework h = homework(c.num("homeworkId"));
        Submission sub = submission(h.id, s.id);
        List<Question> qs = exercises(h.exercisesId);
        List<Object> out = new ArrayList<>();
        if (sub == null) return out;
        for (int i = 0; i < qs.size(); i++) out.add(answeredView(c, qs.get(i), i < sub.answers.size() ? sub.answers.get(i) : null));
        return out;
    }

    Object homeworkByClazz(Call c) {
        me(c);
        Homework h = homework(c.num("homeworkId"));
        return db.students.stream().filter(s -> s.clazzId == h.clazzId).map(s -> {
            Submission sub = submission(h.id, s.id);
            return obj("id", s.id, "name", s.name, "avatar", url(c, s.avatar), "hasDone", sub == null ? 0 : 1,
                    "score", sub == null ? 0 : homeworkScore(h, sub.answers), "amendTimes", sub == null ? 0 : sub.amendTimes,
                    "elapsedTime", sub == null ? 0 : sub.elapsedTime, "finishedTime", sub == null ? null : sub.finishedTime);
        }).collect(Collectors.toList());
    }

    Object correctRate(Call c) {
        me(c);
        Homework h = homework(c.num("homeworkId"));
        List<Submission> subs = db.submissions.stream().filter(s -> s.homeworkId == h.id).collect(Collectors.toList());
        List<Question> qs = exercises(h.exercisesId);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < qs.size(); i++) {
            final int at = i;
            Map<String, Object> m = questionView(c, qs.get(i));
            m.put("correctNum", subs.stream().filter(s -> at < s.answers.size() && right(qs.get(at), s.answers.get(at))).count());
            m.put("totalNum", subs.size());
            out.add(m);
        }
        return out;
    }

    Object homeworkRecordsOfStudent(Call c) {
        me(c);
        int studentId = c.num("studentId");
        return db.submissions.stream().filter(s -> s.studentId == studentId)
                .sorted(Comparator.comparing((Submission s) -> s.finishedTime))
                .map(s -> {
                    Homework h = homework(s.homeworkId);
                    return obj("homeworkId", h.id, "courseId", h.courseId, "score", homeworkScore(h, s.answers), "createTime", s.finishedTime);
                }).collect(Collectors.toList());
    }

    // ---- notices ----
    Object latestNotice(Call c) {
        Student s = me(c);
        return db.notices.stream().filter(n -> n.clazzId == s.clazzId && s.clazzId != 0)
                .max(Comparator.comparing((Notice n) -> n.createTime).thenComparing(n -> n.id)).map(this::noticeView).orElse(null);
    }

    Object noticeList(Call c) {
        me(c);
        int clazzId = c.num("clazzId");
        return db.notices.stream().filter(n -> n.clazzId == clazzId && clazzId != 0)
                .sorted(Comparator.comparing((Notice n) -> n.createTime).thenComparing(n -> n.id).reversed())
                .map(this::noticeView).collect(Collectors.toList());
    }

    // ---- question practice ----
    Object wrongQuestions(Call c) {
        Student s = me(c);
        List<Object> out = new ArrayList<>();
        for (Wrong w : db.wrongQuestions) {
            Question q = question(w.questionId);
            if (w.studentId != s.id || q == null) continue;
            Map<String, Object> m = questionView(c, q);
            m.put("wrongQuestionId", w.id);
            out.add(m);
        }
        return out;
    }

    Object removeWrong(Call c) {
        Student s = me(c);
        List<Integer> ids;
        try {
            ids = gson.fromJson(c.str("wrongQuestionIdList"), new TypeToken<List<Integer>>() {}.getType());
        } catch (JsonParseException e) {
            throw fail("参数错误：wrongQuestionIdList");
        }
        List<Integer> remove = ids == null ? Collections.<Integer>emptyList() : ids;
        db.wrongQuestions.removeIf(w -> w.studentId == s.id && remove.contains(w.id));
        c.message = "已移出错题本";
        return null;
    }

    Object clearWrong(Call c) {
        Student s = me(c);
        db.wrongQuestions.removeIf(w -> w.studentId == s.id);
        c.message = "清除成功";
        return null;
    }

    Object unitTest(Call c) {
        return db.questions.stream()
                .filter(q -> q.courseId == c.num("courseId") && q.grade == c.num("grade") && q.volume == c.num("volume") && q.unit == c.num("unit"))
                .filter(q -> !c.has("teachingMaterialVersion") || c.str("teachingMaterialVersion").equals(q.teachingMaterialVersion))
                .map(q -> questionView(c, q)).collect(Collectors.toList());
    }

    /** Questions of the course, grade and term; each word of searchText must be in the tag or content. */
    Object searchQuestions(Call c) {
        List<String> words = Arrays.stream(c.str("searchText").split("\\s+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
        return db.questions.stream()
                .filter(q -> q.courseId == c.num("courseId") && q.grade == c.num("grade") && q.volume == c.num("volume"))
                .filter(q -> words.stream().allMatch(w -> (q.tag != null && q.tag.contains(w)) || (q.content != null && q.content.contains(w))))
                .map(q -> questionView(c, q)).collect(Collectors.toList());
    }
}
