/*
 * Stand-in for the school's HTTP API (the server behind ApiUrl): the data, loaded from
 * stubs/server/seed.json and kept in memory, and one method per API computing its answer from
 * that data and from what earlier calls changed. StubServer does the HTTP side.
 */
package stubserver;

import com.google.gson.Gson;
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
import java.util.stream.Stream;

class SchoolApi {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern RELATIVE = Pattern.compile("now([+-]\\d+)d (\\d\\d:\\d\\d:\\d\\d)");

    /** An answer with a non-zero code; its message is shown by the app. */
    static class ApiError extends RuntimeException {
        ApiError(String message) {
            super(message);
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
                throw fail("参数错误：" + key);
            }
        }
    }

    // ---- the data (field names are the seed's keys) ----
    static class Row { int id; }
    static class School extends Row { String name; }
    static class Clazz extends Row { int schoolId; String name; int masterId; }
    static class Course extends Row { String name; }
    static class Teacher extends Row { String name; String phone; List<Integer> clazzIds = new ArrayList<>(); }
    static class Student extends Row { String phone; String password; String name; String avatar; String emergencyContact; int sex; int clazzId; }
    static class Question extends Row { int courseId; int grade; int volume; int unit; String teachingMaterialVersion; int type; String content; String a; String b; String c; String d; String answer; String analysis; String tag; }
    static class Video extends Row { int courseId; int clazzId; String title; String tag; String avatar; String vodId; int visitTimes; String createTime; List<Integer> questionIds = new ArrayList<>(); }
    static class Comment extends Row { int videoId; int studentId; String comment; }
    static class Exercises extends Row { List<Integer> questionIds = new ArrayList<>(); }
    static class Homework extends Row { int clazzId; int courseId; int teacherId; int exercisesId; String name; String createTime; String expireTime; }
    /** A pupil's answers to a homework's questions, by position. */
    static class Submission { int homeworkId; int studentId; List<String> answers = new ArrayList<>(); int amendTimes; long elapsedTime; String finishedTime; }
    /** A pupil's answers to a video's questions, by position. */
    static class TestRecord extends Row { int studentId; int videoId; List<String> answers = new ArrayList<>(); String createTime; }
    /** One item of the answerList that API_VIDEO_TEST posts. */
    static class Answer { int questionId; String myAnswer; }
    static class Wrong extends Row { int studentId; int questionId; }
    static class Notice extends Row { int clazzId; int teacherId; String content; String createTime; }
    static class Application extends Row { int studentId; int clazzId; int status; String createTime; } // status: 0 pending, 1 accepted, 2 refused, 3 cancelled
    static class Ad { String pic; String link; }
    static class Version { int version; String src; String desc; int must_update; }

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
    private final Map<String, String[]> smsCodes = new HashMap<>(); // phone -> {actionType, code}
    private final Map<String, String[]> tickets = new HashMap<>();  // ticket -> {phone, actionType}
    /** Uploaded avatars by file name, served under /files/ next to the seed's files. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    SchoolApi(Path seedFile) throws IOException {
        try (Reader in = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            db = gson.fromJson(in, Seed.class);
        }
        for (Video v : db.videos) v.createTime = resolve(v.createTime);
        for (Homework h : db.homework) {
            h.createTime = resolve(h.createTime);
            h.expireTime = resolve(h.expireTime);
        }
        for (Submission s : db.submissions) s.finishedTime = resolve(s.finishedTime);
        for (TestRecord r : db.testRecords) r.createTime = resolve(r.createTime);
        for (Notice n : db.notices) n.createTime = resolve(n.createTime);
    }

    /** "now-3d 20:00:00" -> that time 3 days before today; other text, and null, is kept. */
    private static String resolve(String time) {
        Matcher m = RELATIVE.matcher(String.valueOf(time));
        if (!m.matches()) return time;
        return LocalDateTime.of(LocalDate.now().plusDays(Integer.parseInt(m.group(1))), LocalTime.parse(m.group(2))).format(TIME);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** The SMS code waiting for the phone (null when none). */
    synchronized String lastCode(String phone) {
        String[] sent = smsCodes.get(phone);
        return sent == null ? null : sent[1];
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
        return new ApiError(message);
    }

    private static <T extends Row> T byId(List<T> rows, int id) {
        return rows.stream().filter(r -> r.id == id).findFirst().orElseThrow(() -> fail("数据不存在"));
    }

    private static int nextId(List<? extends Row> rows) {
        return rows.stream().mapToInt(r -> r.id).max().orElse(0) + 1;
    }

    private Student me(Call c) {
        Integer id = sessions.get(c.session);
        if (id == null) throw fail("请先登录");
        return byId(db.students, id);
    }

    private Student studentByPhone(String phone) {
        return db.students.stream().filter(s -> s.phone.equals(phone)).findFirst().orElse(null);
    }

    private List<Question> questions(List<Integer> ids) {
        return ids.stream().map(id -> byId(db.questions, id)).collect(Collectors.toList());
    }

    private List<Question> exercises(int id) {
        return questions(byId(db.exercises, id).questionIds);
    }

    private List<Question> questions(TestRecord r) {
        return questions(byId(db.videos, r.videoId).questionIds);
    }

    private List<Question> questions(Submission s) {
        return exercises(byId(db.homework, s.homeworkId).exercisesId);
    }

    private Submission submission(int homeworkId, int studentId) {
        return db.submissions.stream().filter(s -> s.homeworkId == homeworkId && s.studentId == studentId).findFirst().orElse(null);
    }

    private static String answerAt(List<String> answers, int i) {
        return i < answers.size() ? answers.get(i) : null;
    }

    /** Trimmed and ignoring case, as the app compares. */
    private static boolean right(Question q, String myAnswer) {
        return myAnswer != null && myAnswer.trim().equalsIgnoreCase(q.answer.trim());
    }

    private static int rightCount(List<Question> qs, List<String> answers) {
        int ok = 0;
        for (int i = 0; i < qs.size(); i++) if (right(qs.get(i), answerAt(answers, i))) ok++;
        return ok;
    }

    private static double percentRight(List<Question> qs, List<String> answers) {
        return qs.isEmpty() ? 0 : rightCount(qs, answers) * 100.0 / qs.size();
    }

    private int testScore(TestRecord r) {
        return (int) Math.round(percentRight(questions(r), r.answers));
    }

    /** Rounded to two decimals. */
    private double homeworkScore(Submission s) {
        return Math.round(percentRight(questions(s), s.answers) * 100) / 100.0;
    }

    /** Puts the questions answered wrong into the pupil's wrong-question book (once each). */
    private void recordWrong(Student s, List<Question> qs, List<String> answers) {
        for (int i = 0; i < qs.size(); i++) {
            Question q = qs.get(i);
            if (right(q, answerAt(answers, i)) || db.wrongQuestions.stream().anyMatch(w -> w.studentId == s.id && w.questionId == q.id)) continue;
            Wrong w = new Wrong();
            w.id = nextId(db.wrongQuestions);
            w.studentId = s.id;
            w.questionId = q.id;
            db.wrongQuestions.add(w);
        }
    }

    // ---- views: the entity field names of the app ----
    private Map<String, Object> userView(Call c, Student s) {
        return obj("id", s.id, "name", s.name, "phone", s.phone, "avatar", url(c, s.avatar),
                "emergencyContact", s.emergencyContact, "sex", s.sex, "clazzId", s.clazzId);
    }

    private static Map<String, Object> teacherView(Teacher t) {
        return obj("name", t.name, "phone", t.phone);
    }

    private Map<String, Object> questionView(Call c, Question q) {
        return obj("id", q.id, "type", q.type, "content", url(c, q.content), "a", q.a, "b", q.b, "c", q.c, "d", q.d,
                "answer", q.answer, "analysis", q.analysis, "tag", q.tag);
    }

    private List<Object> answeredViews(Call c, List<Question> qs, List<String> answers) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < qs.size(); i++) {
            Map<String, Object> m = questionView(c, qs.get(i));
            m.put("myAnswer", answerAt(answers, i));
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> videoView(Call c, Video v) {
        long comments = db.comments.stream().filter(x -> x.videoId == v.id).count();
        return obj("id", v.id, "title", v.title, "avatar", url(c, v.avatar), "tag", v.tag, "vodId", url(c, v.vodId),
                "createTime", v.createTime, "visitTimes", v.visitTimes, "videoCommentCount", comments);
    }

    private Map<String, Object> applicationView(Application a) {
        Clazz cl = byId(db.clazzes, a.clazzId);
        return obj("id", a.id, "clazzName", cl.name, "schoolName", byId(db.schools, cl.schoolId).name,
                "status", a.status, "createTime", a.createTime);
    }

    private Map<String, Object> noticeView(Notice n) {
        return obj("clazzId", n.clazzId, "senderName", byId(db.teachers, n.teacherId).name, "content", n.content, "createTime", n.createTime);
    }

    // ---- common ----
    Object ad(Call c) {
        return obj("pic", url(c, db.ad.pic), "link", db.ad.link);
    }

    /** "version" for MainActivity, the rest for UpdateManager. */
    Object latestVersion(Call c) {
        Version v = db.version;
        return obj("version", v.version, "version_code", v.version, "src", url(c, v.src), "desc", v.desc, "must_update", v.must_update);
    }

    Object protocol(Call c) {
        return obj("html", db.protocol);
    }

    Object schools(Call c) {
        return db.schools;
    }

    Object courses(Call c) {
        return db.courses;
    }

    // ---- account ----
    Object sendVerifyCode(Call c) {
        String phone = c.str("phone");
        String type = c.str("actionType");
        if (!phone.matches("\\d{11}")) throw fail("手机号格式不正确");
        boolean known = studentByPhone(phone) != null;
        if (type.equals("1") && known) throw fail("该手机号已注册");
        if (type.equals("2") && !known) throw fail("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new String[]{type, code});
        System.out.println("[SMS] to " + phone + ": 验证码 " + code + " (actionType " + type + ")");
        return null;
    }

    Object verifyCodeTicket(Call c) {
        String phone = c.str("phone");
        String[] sent = smsCodes.get(phone);
        if (sent == null || !sent[0].equals(c.str("actionType")) || !sent[1].equals(c.str("code"))) throw fail("短信验证码错误");
        smsCodes.remove(phone);
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, new String[]{phone, sent[0]});
        return obj("ticket", ticket);
    }

    /** The phone of the call's ticket, given for that actionType; the ticket is used up. */
    private String ticketPhone(Call c, String type) {
        String[] t = tickets.get(c.str("ticket"));
        if (t == null || !t[1].equals(type)) throw fail("验证已失效，请重新获取验证码");
        tickets.remove(c.str("ticket"));
        return t[0];
    }

    Object register(Call c) {
        String phone = ticketPhone(c, "1");
        if (studentByPhone(phone) != null) throw fail("该手机号已注册");
        Student s = new Student();
        s.id = nextId(db.students);
        s.phone = phone;
        s.name = c.str("name");
        s.password = c.params.get("password");
        db.students.add(s);
        startSession(c, s);
        return null;
    }

    Object resetPassword(Call c) {
        studentByPhone(ticketPhone(c, "2")).password = c.params.get("newPassword");
        return null;
    }

    Object login(Call c) {
        Student s = studentByPhone(c.str("phone"));
        if (s == null) throw fail("该手机号未注册");
        if (!s.password.equals(c.params.get("password"))) throw fail("密码错误");
        startSession(c, s);
        return userView(c, s);
    }

    /** Sets the session cookie (at login and register). */
    private void startSession(Call c, Student s) {
        c.newSession = UUID.randomUUID().toString().replace("-", "");
        sessions.put(c.newSession, s.id);
    }

    Object info(Call c) {
        return userView(c, me(c));
    }

    /** Changes the one field posted. */
    Object editProfile(Call c) {
        Student s = me(c);
        if (c.params.containsKey("name")) s.name = c.str("name");
        if (c.params.containsKey("emergencyContact")) s.emergencyContact = c.str("emergencyContact");
        if (c.params.containsKey("sex")) s.sex = c.num("sex");
        return null;
    }

    Object uploadAvatar(Call c) {
        Student s = me(c);
        String original = c.fileNames.getOrDefault("file", "");
        String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = "avatar-" + s.id + "-" + (uploads.size() + 1) + ext;
        uploads.put(name, c.files.get("file"));
        s.avatar = "/files/" + name;
        c.message = "头像上传成功";
        return null;
    }

    Object changePassword(Call c) {
        Student s = me(c);
        if (!s.password.equals(c.params.get("oldPassword"))) throw fail("原密码错误");
        s.password = c.params.get("newPassword");
        return null;
    }

    /** Questions answered (non-empty answers in video tests and homework) and those answered right. */
    Object questionStatus(Call c) {
        Student s = me(c);
        int total = 0, ok = 0;
        for (TestRecord r : db.testRecords) {
            if (r.studentId != s.id) continue;
            List<Question> qs = questions(r);
            total += answeredCount(qs, r.answers);
            ok += rightCount(qs, r.answers);
        }
        for (Submission sub : db.submissions) {
            if (sub.studentId != s.id) continue;
            List<Question> qs = questions(sub);
            total += answeredCount(qs, sub.answers);
            ok += rightCount(qs, sub.answers);
        }
        return obj("total", total, "right", ok);
    }

    private static int answeredCount(List<Question> qs, List<String> answers) {
        int n = 0;
        for (int i = 0; i < qs.size(); i++) {
            String a = answerAt(answers, i);
            if (a != null && !a.trim().isEmpty()) n++;
        }
        return n;
    }

    // ---- classes ----
    Object clazzBySchool(Call c) {
        int schoolId = c.num("schoolId");
        return db.clazzes.stream().filter(x -> x.schoolId == schoolId).map(x -> obj("id", x.id, "name", x.name)).collect(Collectors.toList());
    }

    Object applyAdd(Call c) {
        Student s = me(c);
        int clazzId = c.num("clazzId");
        if (s.clazzId == clazzId) throw fail("你已经在这个班级了");
        if (db.applications.stream().anyMatch(a -> a.studentId == s.id && a.clazzId == clazzId && a.status == 0))
            throw fail("已申请加入该班级，请等待老师审核");
        Application a = new Application();
        a.id = nextId(db.applications);
        a.studentId = s.id;
        a.clazzId = clazzId;
        a.status = 0;
        a.createTime = now();
        db.applications.add(a);
        return null;
    }

    Object applyGet(Call c) {
        Student s = me(c);
        return db.applications.stream().filter(a -> a.studentId == s.id)
                .sorted(Comparator.comparing((Application a) -> a.createTime).reversed())
                .map(this::applicationView).collect(Collectors.toList());
    }

    Object applyCancel(Call c) {
        Application a = byId(db.applications, c.num("id"));
        if (a.status != 0) throw fail("该申请已处理，不能取消");
        a.status = 3;
        return null;
    }

    Object clazzInfo(Call c) {
        int clazzId = c.num("clazzId");
        if (clazzId == 0) throw fail("您尚未加入班级！");
        Clazz cl = byId(db.clazzes, clazzId);
        long pupils = db.students.stream().filter(s -> s.clazzId == clazzId).count();
        return obj("clazz", obj("name", cl.name), "master", teacherView(byId(db.teachers, cl.masterId)), "studentNumber", pupils);
    }

    Object clazzStudents(Call c) {
        int clazzId = c.num("clazzId");
        return db.students.stream().filter(s -> s.clazzId == clazzId)
                .map(s -> obj("name", s.name, "avatar", url(c, s.avatar))).collect(Collectors.toList());
    }

    Object clazzTeachers(Call c) {
        int clazzId = c.num("clazzId");
        return db.teachers.stream().filter(t -> t.clazzIds.contains(clazzId)).map(SchoolApi::teacherView).collect(Collectors.toList());
    }

    // ---- videos ----
    /** The class's videos of the course, newest first, each with the pupil's last test on it (0 when none). */
    Object homeList(Call c) {
        Student s = me(c);
        int courseId = c.num("courseId");
        List<Map<String, Object>> videos = db.videos.stream().filter(v -> v.courseId == courseId && v.clazzId == s.clazzId)
                .sorted(Comparator.comparing((Video v) -> v.createTime).reversed())
                .map(v -> {
                    Map<String, Object> m = videoView(c, v);
                    TestRecord last = db.testRecords.stream().filter(r -> r.studentId == s.id && r.videoId == v.id)
                            .max(Comparator.comparingInt(r -> r.id)).orElse(null);
                    m.put("videoTestRecordId", last == null ? 0 : last.id);
                    m.put("score", last == null ? 0 : testScore(last));
                    return m;
                }).collect(Collectors.toList());
        return obj("video", videos);
    }

    /** Videos whose title or tag holds the text. */
    Object searchVideos(Call c) {
        String text = c.str("searchText");
        return db.videos.stream().filter(v -> v.title.contains(text) || v.tag.contains(text))
                .map(v -> videoView(c, v)).collect(Collectors.toList());
    }

    Object videoInfo(Call c) {
        Video v = byId(db.videos, c.num("videoId"));
        v.visitTimes++;
        return videoView(c, v);
    }

    /** Newest first. */
    Object comments(Call c) {
        int videoId = c.num("videoId");
        return db.comments.stream().filter(x -> x.videoId == videoId)
                .sorted(Comparator.comparingInt((Comment x) -> x.id).reversed())
                .map(x -> {
                    Student s = byId(db.students, x.studentId);
                    return obj("userName", s.name, "userAvatar", url(c, s.avatar), "comment", x.comment);
                }).collect(Collectors.toList());
    }

    Object sendComment(Call c) {
        Student s = me(c);
        Comment x = new Comment();
        x.id = nextId(db.comments);
        x.videoId = c.num("videoId");
        x.studentId = s.id;
        x.comment = c.str("comment");
        db.comments.add(x);
        return null;
    }

    Object videoQuestions(Call c) {
        return questions(byId(db.videos, c.num("videoId")).questionIds).stream().map(q -> questionView(c, q)).collect(Collectors.toList());
    }

    Object submitVideoTest(Call c) {
        Student s = me(c);
        Video v = byId(db.videos, c.num("videoId"));
        List<Answer> given = gson.fromJson(c.str("answerList"), new TypeToken<List<Answer>>() {}.getType());
        TestRecord r = new TestRecord();
        r.id = nextId(db.testRecords);
        r.studentId = s.id;
        r.videoId = v.id;
        r.createTime = now();
        List<Question> qs = questions(v.questionIds);
        for (Question q : qs) {
            r.answers.add(given.stream().filter(a -> a.questionId == q.id).map(a -> a.myAnswer).findFirst().orElse(null));
        }
        db.testRecords.add(r);
        recordWrong(s, qs, r.answers);
        return null;
    }

    Object testRecordQuestions(Call c) {
        TestRecord r = byId(db.testRecords, c.num("recordId"));
        return answeredViews(c, questions(r), r.answers);
    }

    Object testRecords(Call c) {
        Student s = me(c);
        return db.testRecords.stream().filter(r -> r.studentId == s.id)
                .sorted(Comparator.comparing((TestRecord r) -> r.createTime).thenComparing(r -> r.id).reversed())
                .map(r -> {
                    Video v = byId(db.videos, r.videoId);
                    return obj("id", r.id, "videoId", v.id, "videoName", v.title, "videoAvatar", url(c, v.avatar),
                            "score", testScore(r), "createTime", r.createTime);
                }).collect(Collectors.toList());
    }

    // ---- homework ----
    /** Newest first; createTime is the pupil's finish time. */
    Object homeworkList(Call c) {
        Student s = me(c);
        return db.homework.stream().filter(h -> h.clazzId == s.clazzId)
                .sorted(Comparator.comparing((Homework h) -> h.createTime).reversed())
                .map(h -> {
                    Submission sub = submission(h.id, s.id);
                    return obj("id", h.id, "courseId", h.courseId, "clazzId", h.clazzId, "exercisesId", h.exercisesId,
                            "name", h.name, "teacherName", byId(db.teachers, h.teacherId).name, "expireTime", h.expireTime,
                            "createTime", sub == null ? null : sub.finishedTime,
                            "hasDone", sub == null ? 0 : 1, "score", sub == null ? 0 : homeworkScore(sub));
                }).collect(Collectors.toList());
    }

    Object exercises(Call c) {
        return exercises(c.num("exercisesId")).stream().map(q -> questionView(c, q)).collect(Collectors.toList());
    }

    /** Stores the answers (by position); a second submit is an amendment of the first. */
    Object submitHomework(Call c) {
        Student s = me(c);
        Homework h = byId(db.homework, c.num("homeworkId"));
        if (LocalDateTime.parse(h.expireTime, TIME).isBefore(LocalDateTime.now())) throw fail("作业已过截止时间");
        List<String> answers = gson.fromJson(c.str("answerList"), new TypeToken<List<String>>() {}.getType());
        Submission sub = submission(h.id, s.id);
        if (sub == null) {
            sub = new Submission();
            sub.homeworkId = h.id;
            sub.studentId = s.id;
            sub.elapsedTime = Long.parseLong(c.str("finishedTime"));
            sub.finishedTime = now();
            db.submissions.add(sub);
        } else {
            sub.amendTimes++;
        }
        sub.answers = answers;
        recordWrong(s, exercises(h.exercisesId), answers);
        return null;
    }

    Object homeworkRecord(Call c) {
        Student s = me(c);
        Submission sub = submission(c.num("homeworkId"), s.id);
        return answeredViews(c, questions(sub), sub.answers);
    }

    Object homeworkByClazz(Call c) {
        Homework h = byId(db.homework, c.num("homeworkId"));
        return db.students.stream().filter(s -> s.clazzId == h.clazzId).map(s -> {
            Submission sub = submission(h.id, s.id);
            return obj("name", s.name, "avatar", url(c, s.avatar), "hasDone", sub == null ? 0 : 1,
                    "score", sub == null ? 0 : homeworkScore(sub), "amendTimes", sub == null ? 0 : sub.amendTimes,
                    "elapsedTime", sub == null ? 0 : sub.elapsedTime, "finishedTime", sub == null ? null : sub.finishedTime);
        }).collect(Collectors.toList());
    }

    Object correctRate(Call c) {
        Homework h = byId(db.homework, c.num("homeworkId"));
        List<Submission> subs = db.submissions.stream().filter(s -> s.homeworkId == h.id).collect(Collectors.toList());
        List<Question> qs = exercises(h.exercisesId);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < qs.size(); i++) {
            final int at = i;
            Map<String, Object> m = questionView(c, qs.get(i));
            m.put("correctNum", subs.stream().filter(s -> right(qs.get(at), answerAt(s.answers, at))).count());
            m.put("totalNum", subs.size());
            out.add(m);
        }
        return out;
    }

    Object homeworkRecordsOfStudent(Call c) {
        int studentId = c.num("studentId");
        return db.submissions.stream().filter(s -> s.studentId == studentId)
                .sorted(Comparator.comparing((Submission s) -> s.finishedTime))
                .map(s -> obj("courseId", byId(db.homework, s.homeworkId).courseId, "score", homeworkScore(s), "createTime", s.finishedTime))
                .collect(Collectors.toList());
    }

    // ---- notices ----
    Object latestNotice(Call c) {
        Student s = me(c);
        return db.notices.stream().filter(n -> n.clazzId == s.clazzId)
                .max(Comparator.comparing((Notice n) -> n.createTime)).map(this::noticeView).orElse(null);
    }

    Object noticeList(Call c) {
        int clazzId = c.num("clazzId");
        return db.notices.stream().filter(n -> n.clazzId == clazzId)
                .sorted(Comparator.comparing((Notice n) -> n.createTime).reversed())
                .map(this::noticeView).collect(Collectors.toList());
    }

    // ---- question practice ----
    Object wrongQuestions(Call c) {
        Student s = me(c);
        return db.wrongQuestions.stream().filter(w -> w.studentId == s.id).map(w -> {
            Map<String, Object> m = questionView(c, byId(db.questions, w.questionId));
            m.put("wrongQuestionId", w.id);
            return m;
        }).collect(Collectors.toList());
    }

    Object removeWrong(Call c) {
        Student s = me(c);
        List<Integer> ids = gson.fromJson(c.str("wrongQuestionIdList"), new TypeToken<List<Integer>>() {}.getType());
        db.wrongQuestions.removeIf(w -> w.studentId == s.id && ids.contains(w.id));
        return null;
    }

    Object clearWrong(Call c) {
        Student s = me(c);
        db.wrongQuestions.removeIf(w -> w.studentId == s.id);
        return null;
    }

    /** Questions of the course, grade and term that the call names. */
    private Stream<Question> questionsOfTerm(Call c) {
        int courseId = c.num("courseId"), grade = c.num("grade"), volume = c.num("volume");
        return db.questions.stream().filter(q -> q.courseId == courseId && q.grade == grade && q.volume == volume);
    }

    Object unitTest(Call c) {
        int unit = c.num("unit");
        String version = c.str("teachingMaterialVersion");
        return questionsOfTerm(c).filter(q -> q.unit == unit && q.teachingMaterialVersion.equals(version))
                .map(q -> questionView(c, q)).collect(Collectors.toList());
    }

    /** Those whose tag holds searchText (all when none is given). */
    Object searchQuestions(Call c) {
        String text = c.str("searchText");
        return questionsOfTerm(c).filter(q -> q.tag.contains(text)).map(q -> questionView(c, q)).collect(Collectors.toList());
    }
}
