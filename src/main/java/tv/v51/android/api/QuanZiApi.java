/*
 * Declares the quanzi.php endpoints as a Retrofit interface and calls them by name. A caller hands
 * request an action string, a callback and positional arguments. request gets an Api
 * implementation from ApiClient and finds the declared method whose name equals the action. It
 * swaps every BaseParams argument for ParamsConverter.toMap of it, invokes the method reflectively
 * and enqueues the resulting Call with an ApiCallbackAdapter around the callback. Every ACTION_
 * constant is both the action value in an endpoint URL and the name of the matching Api method, so
 * the two must stay equal.
 */
package tv.v51.android.api;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import tv.v51.android.model.CommentBean;
import tv.v51.android.model.CreateSphereResultBean;
import tv.v51.android.model.NoticeBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.PublishSuccessBean;

import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.ParamsConverter;
import unnamed.ApiCallbackAdapter;
import unnamed.BaseParams;

/**
 *  以下是圈子的 API 
 */
public class QuanZiApi {
	
	/**
	 * Annotation values must be compile-time constants, so these are static final literals
	 * concatenated into each Api URL.
	 */
	public static final String ACTION_LIST = "list";
	
	public static final String ACTION_CATELIST ="catelist";
	
	public static final String ACTION_DDELETE = "ddelete";
	
	public static final String ACTION_EDIT = "edit";
	
	public static final String ACTION_ADD = "add";
	
	public static final String ACTION_DINGQUAN = "dingquan";
	
	public static final String ACTION_DELQUAN = "delquan";
	
	public static final String ACTION_PINGLUN = "pinglun";
	
	public static final String ACTION_PINGLUNLIST = "pinglunlist";
	
	public static final String ACTION_REPING = "reping";
	
	public static final String ACTION_ADDCATE = "addcate";
	
	public static final String ACTION_GUANZHUCATE = "guanzhucate";
	
	public static final String ACTION_QUANZIDETAIL = "quanzidetail";
	
	/** 关联接口  */
	public interface Api{
		
		@GET("quanzi.php?action="+ACTION_LIST)
		Call<ApiResponse<List<PostBean>>> list(@QueryMap Map<String,Object> map);
		
		@GET("quanzi.php?action="+ACTION_CATELIST)
		Call<ApiResponse<List<PostBean>>> catelist(@QueryMap Map<String,Object> map);
		
		/**
		 * Arguments reach these methods positionally through request: ddelete wants token then
		 * aid, while dingquan and delquan want themid then token.
		 */
		@GET("quanzi.php?action="+ACTION_DDELETE)
		Call<ApiResponse<Void>> ddelete(@Query("token")String token,@Query("aid")String aid);
		
		@FormUrlEncoded
		@POST("quanzi.php?action="+ACTION_EDIT)
		Call<ApiResponse<PublishSuccessBean>> edit(@Query("token")String token,@Query("cccid")String cccid,@FieldMap Map<String,Object> maps);
		
		@FormUrlEncoded
		@POST("quanzi.php?action="+ACTION_ADD)
		Call<ApiResponse<PublishSuccessBean>> add(@Query("token")String token,@Query("cccid")String cccid,@FieldMap Map<String,Object> maps);
		
		@GET("quanzi.php?action="+ACTION_DINGQUAN)
		Call<ApiResponse<Void>> dingquan(@Query("themid")String themid,@Query("token")String token);
		
		@GET("quanzi.php?action="+ACTION_DELQUAN)
		Call<ApiResponse<Void>> delquan(@Query("themid")String themid,@Query("token")String token);
		
		@FormUrlEncoded
		@POST("quanzi.php?action="+ACTION_PINGLUN)
		Call<ApiResponse<Void>> pinglun(@Query("token")String token, @FieldMap Map<String, Object> maps);
		
		@GET("quanzi.php?action="+ACTION_PINGLUNLIST)
		Call<ApiResponse<List<CommentBean>>> pinglunlist(@Query("token")String token, @Query("themid")String themid);
		
		@FormUrlEncoded
		@POST("quanzi.php?action="+ACTION_REPING)
		Call<ApiResponse<Void>> reping(@Query("token")String token, @FieldMap Map<String, Object> paramsMap);
		
		@FormUrlEncoded
		@POST("quanzi.php?action="+ACTION_ADDCATE)
		Call<ApiResponse<CreateSphereResultBean>> addcate(@Query("token")String token,@Field("quanname")String quanname,@Field("quannotice")String quannotice,@Field("photo")String photo);
		
		/**
		 * type is a primitive int, so through request it must be a boxed Integer; null there makes
		 * invoke throw, and request reports that as a failure.
		 */
		@FormUrlEncoded
		@POST("quanzi.php?action="+ACTION_GUANZHUCATE)
		Call<ApiResponse<NoticeBean>> guanzhucate(@Query("token")String token,@Field("themid")String themid,@Field("type")int type);
		
		@GET("quanzi.php?action="+ACTION_QUANZIDETAIL)
		Call<ApiResponse<List<PostBean>>> quanzidetail(@Query("token")String token,@Query("id")String id);
	}
	
	public static class AddParams extends BaseParams{
		public String cid;
		public String aid;
		public String title;
		public String location;
		public JSONArray content;
		public JSONArray  atusers;
	}
	
	public static class EcoListParams extends BaseParams{
		public String token;
		public String cate1;//分类
		public String keyword;//搜索关键字
		public String uid;//用户UID
		public String iffanpost;//是否发布的 ？？？？？
		public String pagesize;//每一页多少数量
		public String ifpai;
		public String limit;
		public String page;//第几页
		public String ding;//点赞
		public String ifcommentnum;//评论的个数？？？
		public String needcut;//webp的裁剪
		public String themid;//帖子ID,详情接口需要的
		public String id;//帖子ID,首页推荐帖子需要的
	}

	public static class CateListParams extends BaseParams{
		public String cate1;
		public String keyword;
		public String uid;
		public int iffanpost;
		public int pagesize;
		public String ifpai;
		public String limit;
		public int page;
	}
	
	public static class CommentParams extends BaseParams{
		public String themid;
		public String commentid;
		public JSONArray content;
		public String pic1;
		public String pic2;
		public String pic3;
		public String pic4;
	}
	
	/**
	 * Matches on method name only; if nothing matches, no call is made and the callback hears
	 * nothing, though showProgress may already have run.
	 */
	public static <T> void request(String action,ApiCallback<T> callback,Object... params){
		if(callback instanceof  BaseApiCallback){
			((BaseApiCallback)callback).showProgress();
		}
		Api api = ApiClient.getInstance().create(Api.class);
		Method[] methods = api.getClass().getDeclaredMethods();
		if(null != methods){
			for(Method m : methods){
				if(m.getName().equals(action)){
					Object[] objs = null;
					 try {
						 if(null != params){
							 objs = new Object[params.length];
							 for (int i = 0; i < params.length; i++) {
								 if(params[i] instanceof BaseParams){
									 Object object = ParamsConverter.toMap(params[i]);
									 objs[i] = object;
								 }else{
									 objs[i] = params[i];
								 }
							 }
						 }
						 @SuppressWarnings("unchecked")
						 Call<ApiResponse<T>> resultCall = (Call<ApiResponse<T>>)m.invoke(api, objs);
						 resultCall.enqueue(new ApiCallbackAdapter<T>(callback));
					} catch (Exception e) {
						e.printStackTrace();
						// No Call exists here, so null is passed with the exception to the
						// adapter's failure path.
						new ApiCallbackAdapter<T>(callback).onFailure(null, e);
					}
					// Api has no overloaded names, so the first match is the only one.
					break;
				}
			}
		}
	}
	
}
