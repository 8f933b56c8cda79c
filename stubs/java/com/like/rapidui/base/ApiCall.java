// Part of the stand-in for the rapidui library's base screens: posts a request's params as a form
// on the app's shared OkHttp client, reads the server's {"code","message","data"} answer, and hands
// it to the screen on the main thread (load: to its onResponse or onError). Also finds the type
// argument a screen gives its base class.
package com.like.rapidui.base;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.like.rapidui.network.OkHttpUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class ApiCall {
    /** Code given to onError when no answer came (network failure, bad address). */
    static final int CODE_NETWORK = -1;
    /** Code given to onError when the answer was not the expected JSON. */
    static final int CODE_FORMAT = -2;

    private interface Answer {
        /** On the main thread. data is the raw JSON of "data"; parsed is it read as the screen's type (or null). */
        void onAnswer(Request request, int code, String message, String data, Object parsed);
    }

    /** A base screen's own public answer methods (BaseActivity and BaseFragment have them). */
    interface Screen<T> {
        void onResponse(Request request, CharSequence data, T parsed);

        void onError(Request request, int code, String message);
    }

    /** What the screen does first as its answer comes (on the main thread); false drops the answer. */
    interface Gate {
        boolean open();
    }

    private ApiCall() {
    }

    /** The params as form fields: each value as text, null values left out. */
    private static Map<String, String> toForm(Map<String, ?> params) {
        Map<String, String> form = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return form;
    }

    /**
     * Posts params (see toForm) to url for screen; if gate opens, the answer goes to
     * screen.onResponse (code 0; parsed is "data" read as the T screen's class gives base, or null)
     * or else to screen.onError.
     */
    static <T> void load(final Screen<T> screen, Class<?> base, Gson gson, String url, Map<String, ?> params,
                         Map<String, String> headers, final Gate gate) {
        Request request = new Request(url, toForm(params));
        post(request, headers, gson, typeArgument(screen.getClass(), base), new Answer() {
            @Override
            @SuppressWarnings("unchecked")
            public void onAnswer(Request request, int code, String message, String data, Object parsed) {
                if (!gate.open()) return;
                if (code == 0) {
                    screen.onResponse(request, data, (T) parsed);
                } else {
                    screen.onError(request, code, message);
                }
            }
        });
    }

    private static void post(final Request request, Map<String, String> headers, final Gson gson, final Type type,
                             final Answer answer) {
        HttpUrl url = request.getUrl() == null ? null : HttpUrl.parse(request.getUrl());
        if (url == null) {
            deliver(answer, request, CODE_NETWORK, "请求地址无效：" + request.getUrl(), null, null);
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : request.getParams().entrySet()) {
            form.add(field.getKey(), field.getValue());
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).post(form.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        OkHttpUtils.getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(answer, request, CODE_NETWORK, "网络连接失败", null, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        deliver(answer, request, response.code(), "服务器错误（" + response.code() + "）", null, null);
                        return;
                    }
                    read(request, body.string(), gson, type, answer);
                } catch (IOException e) {
                    deliver(answer, request, CODE_NETWORK, "网络连接失败", null, null);
                }
            }
        });
    }

    private static void read(Request request, String text, Gson gson, Type type, Answer answer) {
        int code;
        String message;
        String data;
        try {
            JsonObject root = JsonParser.parseString(text).getAsJsonObject();
            code = root.get("code").getAsInt();
            JsonElement messageJson = root.get("message");
            message = messageJson == null || messageJson.isJsonNull() ? "" : messageJson.getAsString();
            JsonElement dataJson = root.get("data");
            data = dataJson == null ? "null" : dataJson.toString();
        } catch (RuntimeException e) {
            deliver(answer, request, CODE_FORMAT, "数据格式错误", null, null);
            return;
        }
        Object parsed = null;
        if (code == 0 && type != null) {
            try {
                parsed = gson.fromJson(data, type);
            } catch (RuntimeException e) {
                parsed = null; // not of the screen's type: the screen reads the raw data itself
            }
        }
        deliver(answer, request, code, message, data, parsed);
    }

    private static void deliver(final Answer answer, final Request request, final int code, final String message,
                                final String data, final Object parsed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.onAnswer(request, code, message, data, parsed);
            }
        });
    }

    /**
     * The type argument that cls (through its superclasses) gives the type parameter of base,
     * e.g. User for MyClassActivity extends BaseOtherListActivity<User>; null when raw.
     */
    static Type typeArgument(Class<?> cls, Class<?> base) {
        Map<TypeVariable<?>, Type> known = new HashMap<>();
        Class<?> c = cls;
        while (c != null && c != base) {
            Type superType = c.getGenericSuperclass();
            Class<?> superClass = c.getSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = superClass.getTypeParameters();
                for (int i = 0; i < args.length && i < vars.length; i++) {
                    Type arg = args[i];
                    if (arg instanceof TypeVariable && known.containsKey(arg)) {
                        arg = known.get(arg);
                    }
                    known.put(vars[i], arg);
                }
            }
            c = superClass;
        }
        if (c == null) return null;
        Type type = known.get(base.getTypeParameters()[0]);
        return type instanceof TypeVariable ? null : type;
    }
}
