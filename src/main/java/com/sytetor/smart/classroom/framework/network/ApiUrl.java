/*
 * Holds the server endpoint addresses the app calls, as string constants made by appending a path
 * to one base, DOMAIN. DOMAIN comes from the api.domain system property, with a built-in fallback.
 * Every API_ constant is computed once, when the class is initialized, so they all share whichever
 * base was in effect at that moment.
 */
package com.sytetor.smart.classroom.framework.network;

/**
 * Every API_ value already contains DOMAIN, so adding DOMAIN in front of it again would repeat the
 * host.
 */
public class ApiUrl {
    
    /**
     * Unlike the API_ constants, this address does not include DOMAIN, so the api.domain property
     * has no effect on it.
     */
    public static final String AGREEMENT_LINK = "http://www.company.example/yhxz";
    /**
     * Left non-final, but the API_ constants below copy its value during class initialization.
     * Assigning DOMAIN later changes only code that reads DOMAIN itself, and the api.domain
     * property takes effect only if it is set before ApiUrl is first used.
     */
    public static String DOMAIN = System.getProperty("api.domain", "https://app.api.company.example");

    // home module
    public static final String API_HOME_DATA = DOMAIN + "/course/getHomeList";

    // user module
    public static final String API_USER_VERIFY_CODE = DOMAIN + "/user/sendVerifyCode";
    public static final String API_USER_GET_VERIFY_TICKET = DOMAIN + "/user/getVerifyCodeTicket";
    /**
     * Grouped with the user endpoints but served under the /common path, like the school and
     * course lists further down.
     */
    public static final String API_COMMON_UPDATE = DOMAIN + "/common/getLatestVersion";

    /**
     * The only endpoint here whose path is a single segment right after the base.
     */
    public static final String API_USER_REGISTER_PROTOCOL = DOMAIN + "/protocol";
    public static final String API_USER_REGISTER = DOMAIN + "/student/register";
    public static final String API_USER_LOGIN = DOMAIN + "/student/login";
    public static final String API_USER_INFO = DOMAIN + "/student/info";
    public static final String API_USER_AVATAR_UPLOAD = DOMAIN + "/student/upload.do";
    public static final String API_USER_UPDATE_INFO = DOMAIN + "/student/editProfile";
    public static final String API_USER_FIND_PASSWORD = DOMAIN + "/student/resetPassword";
    public static final String API_USER_CHANGE_PASSWORD = DOMAIN + "/student/changePassword";
    public static final String API_USER_QUESTIONS = DOMAIN + "/student/questionStatus";

    // apply
    public static final String API_USER_APPLY_ADD = DOMAIN + "/clazzApply/add";
    public static final String API_USER_APPLY_GET = DOMAIN + "/clazzApply/getByStudent";
    public static final String API_USER_APPLY_CANCEL = DOMAIN + "/clazzApply/cancel";

    /**
     * The video group also holds question and test endpoints served under the /home and /course
     * paths rather than /video.
     */
    public static final String API_VIDEO_STS = DOMAIN + "/video/getSts";
    public static final String API_VIDEO_COMMENT = DOMAIN + "/video/getCommentByVideoId";
    public static final String API_VIDEO_SEND_COMMENT = DOMAIN + "/video/sendComment";
    public static final String API_VIDEO_GET = DOMAIN + "/video/getVideos";
    public static final String API_VIDEO_INFO = DOMAIN + "/video/getVideoById";
    public static final String API_VIDEO_QUESTION = DOMAIN + "/home/getVideoQuestions";
    public static final String API_VIDEO_TEST = DOMAIN + "/course/submitVideoTest";
    public static final String API_VIDEO_TEST_RECORD = DOMAIN + "/course/getQuestionRecordById";

    public static final String API_TEST_RECORD = DOMAIN + "/course/getTestRecord";

    // homework
    public static final String API_HOMEWORK_SUBMIT = DOMAIN + "/homework/submitHomework";
    /**
     * Student-side homework endpoints; more homework endpoints follow in the second homework group
     * below.
     */
    public static final String API_HOMEWORK_LIST = DOMAIN + "/homework/getHomeworkByStudent";
    public static final String API_HOMEWORK_RECORD = DOMAIN + "/homework/getHomeworkRecord";

    // question practice
    public static final String API_QUESTION_GET_EXERCISES = DOMAIN + "/question/getExercises";
    public static final String API_QUESTION_UNIT_TEST = DOMAIN + "/question/unitTest";
    public static final String API_QUESTION_WRONG = DOMAIN + "/question/wrongQuestions";
    public static final String API_QUESTION_ALL = DOMAIN + "/question/getQuestions";


    // clazz
    public static final String API_CLAZZ_INFO = DOMAIN + "/clazz/getClazzById";
    public static final String API_CLAZZ_STUDENTS = DOMAIN + "/clazz/getStudents";
    public static final String API_CLAZZ_TEACHERS = DOMAIN + "/clazz/getTeacherList";
    public static final String API_CLAZZ_IN_SCHOOL = DOMAIN + "/clazz/getClazzBySchoolId";

    //common
    public static final String API_SCHOOL_LIST = DOMAIN + "/common/getAllSchool";
    public static final String API_COURSE_LIST = DOMAIN + "/common/getAllCourse";

    //notice
    public static final String API_NOTICE = DOMAIN + "/notice/latestNotice";
    public static final String API_NOTIFICATION_LIST = DOMAIN + "/notice/getListByClazz";

    //homework
    public static final String API_HOMEWORK_RECORD_STUDENT = DOMAIN + "/homework/getAllHomework";
    public static final String API_HOMEWORK_CORRECT_RATE = DOMAIN + "/homework/correctRate";
    public static final String API_HOMEWORK_CLAZZ = DOMAIN + "/homework/getHomeworkByClazz";

    // questions
    public static final String API_REMOVE_WRONG = DOMAIN + "/question/removeWrong";
    public static final String API_CLEAR_WRONG = DOMAIN + "/question/removeWrongAll";

    // ad
    public static final String API_HOME_AD_PAGE = DOMAIN + "/advertising/selectStartUpAdvertising";
}
