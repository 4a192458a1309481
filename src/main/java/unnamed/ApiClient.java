package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Properties;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app: OkHttp underneath, Gson for the replies, callbacks delivered on the
 * main thread. The backend's base URL is the setting base_url of server.properties on the class
 * path.
 */
public class ApiClient {

    private static Retrofit retrofit;
    private static String baseUrl;

    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(new TextPartConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

    public static synchronized String getBaseUrl() {
        if (baseUrl == null) {
            Properties settings = new Properties();
            try {
                InputStream in = ApiClient.class.getClassLoader().getResourceAsStream("server.properties");
                settings.load(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("server.properties", e);
            }
            baseUrl = settings.getProperty("base_url");
        }
        return baseUrl;
    }

    /**
     * Multipart text parts (@Part String, @PartMap values) go as plain text, not as JSON; a
     * RequestBody goes as it is.
     */
    private static class TextPartConverterFactory extends Converter.Factory {
        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            return new Converter<Object, RequestBody>() {
                @Override
                public RequestBody convert(Object value) {
                    if (value instanceof RequestBody) {
                        return (RequestBody) value;
                    }
                    return RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), String.valueOf(value));
                }
            };
        }
    }
}
