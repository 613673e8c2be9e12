/*
 * Declares the server endpoints as a Retrofit interface. Each method maps to one HTTP request and
 * returns a Call, which the caller runs with execute or enqueue to get the body converted into the
 * named bean type. Paths are relative to the Retrofit base URL, and {project}, {payWay},
 * {fileName} and {filePath} are filled from the @Path arguments. Methods marked @FormUrlEncoded
 * send their map as a POST form body; @Query and @QueryMap values go into the query string.
 */
package com.telririx.doclib.api;

import com.telririx.doclib.bean.AppInfoBean;
import com.telririx.doclib.bean.CategoryListsBean;
import com.telririx.doclib.bean.CommonBean;
import com.telririx.doclib.bean.CustomerListsBean;
import com.telririx.doclib.bean.DocRecordBean;
import com.telririx.doclib.bean.OrderCreateBean;
import com.telririx.doclib.bean.OrderStatusBean;
import com.telririx.doclib.bean.SheetDataBean;
import com.telririx.doclib.bean.TemplateDetailsBean;
import com.telririx.doclib.bean.TemplateDownUrlBean;
import com.telririx.doclib.bean.TemplateListsBean;
import com.telririx.doclib.bean.TemplateSelectBean;
import com.telririx.doclib.bean.UserLoginBean;
import com.telririx.doclib.bean.UserSessionBean;
import com.telririx.doclib.bean.VipListsBean;
import com.telririx.doclib.bean.WpsAccessTokenBean;
import com.telririx.doclib.bean.WpsAppDownloadUrlBean;
import com.telririx.doclib.bean.WpsAppFileLinkBean;
import com.telririx.doclib.bean.WpsCreateFileBean;
import com.telririx.doclib.bean.WpsRefreshAccessTokenBean;
import com.telririx.doclib.bean.WpsUploadCommitBean;
import com.telririx.doclib.bean.WpsUploadRequestBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Query and field maps are sent one parameter per entry, and Retrofit rejects a null map, key or
 * value when it builds the request. getFileJson puts fileName into one path segment, encoding any
 * slash, and adds v to the query, so each distinct v gives a distinct URL. getUrlHtml declares
 * Call<String>, so Retrofit needs a converter that can produce a String body before this method's
 * call can be built.
 */
public interface ApiAskService {

    /**
     * 请求app信息
     */
    @GET("v1/app/info")
    Call<AppInfoBean> appInfo(@Query("codeId") String codeId);

    /**
     * 请求登录 接口
     */
    @GET("v1/user/{project}/login")
    Call<UserLoginBean> userLogin(@Path("project") String project,@QueryMap Map<String,String> map);

    /**
     * 请求登录 接口
     */
    @FormUrlEncoded
    @POST("v1/user/{project}/start")
    Call<UserLoginBean> userStart(@Path("project") String project,@FieldMap Map<String,String> map);

    /**
     * 请求登录 接口
     */
    @FormUrlEncoded
    @POST("v1/user/{project}/session")
    Call<UserSessionBean> userSession(@Path("project") String project,@FieldMap Map<String,String> map);


    /**
     * 请求模板列表 接口
     */
    @GET("v1/template/suimi/lists")
    Call<TemplateListsBean> templateSuimiLists(@QueryMap Map<String,String> map);

    /**
     * 请求模板列表 接口
     */
    @GET("v1/template/lists")
    Call<TemplateListsBean> templateLists(@QueryMap Map<String,String> map);

    /**
     * 请求模板详情 接口
     */
    @GET("v1/template/suimi/details")
    Call<TemplateDetailsBean> templateSuimiDetails(@Query("id")int id);

    /**
     * 请求模板详情 接口
     */
    @GET("v1/template/details")
    Call<TemplateDetailsBean> templatedetails(@Query("id")int id);


    /**
     * 请求推荐模板 接口
     */
    @GET("v1/template/select/lists")
    Call<TemplateSelectBean> tempSelect(@QueryMap Map<String,String> map);

    /**
     * 请求模板类别 接口
     */
    @GET("v1/category/lists")
    Call<CategoryListsBean> categoryLists();

    /**
     * wps访问令牌 接口
     */
    @GET("v1/kdocs/{project}/token")
    Call<WpsAccessTokenBean> wpsAccessToken(@Path("project") String project,@Query("code")String code);

    /**
     * wps刷新令牌 接口
     */
    @GET("v1/kdocs/{project}/refresh/token")
    Call<WpsRefreshAccessTokenBean> wpsRefreshToken(@Path("project") String project,@Query("refresh_token") String refreshToken);

    /**
     * wps文档创建 接口
     */
    @GET("v1/kdocs/{project}/file/create")
    Call<WpsCreateFileBean> wpsCreateFile(@Path("project") String project,@QueryMap Map<String,String> map);

    /**
     * wps文件删除 接口
     */
    @GET("v1/kdocs/{project}/file/delete")
    Call<CommonBean> wpsFileDelete(@Path("project") String project,@QueryMap Map<String,String> map);

    /**
     * wps文件下载
     */
    @GET("v1/kdocs/{project}/file/download/url")
    Call<WpsAppDownloadUrlBean> wpsFileDownload(@Path("project") String project,@QueryMap Map<String,String> map);

    /**
     * wps文件链接
     */
    @GET("v1/kdocs/{project}/file/link")
    Call<WpsAppFileLinkBean> wpsFileLink(@Path("project") String project,@QueryMap Map<String,String> map);

    /**
     * wps上传请求
     */
    @GET("v1/kdocs/{project}/upload/request")
    Call<WpsUploadRequestBean> wpsUploadRequest(@Path("project") String project,@QueryMap Map<String,String> map);

    /**
     * wps上传提交
     */
    @GET("v1/kdocs/{project}/upload/commit")
    Call<WpsUploadCommitBean> wpsUploadCommit(@Path("project") String project,@QueryMap Map<String,String> map);

    /**
     * 会员列表
     */
    @GET("v1/vip/{project}/lists")
    Call<VipListsBean> viplists(@Path("project") String project);

    /**
     * 创建订单
     */
    @GET("v1/order/auth/{payWay}/create")
    Call<OrderCreateBean> orderCreate(@Path("payWay") String payWay,@QueryMap Map<String,String> map);

    /**
     * 订单状态
     */
    @GET("v1/order/status")
    Call<OrderStatusBean> orderStatus(@Query("no") String no);

    /**
     * sheet数据
     */
    @GET("{fileName}")
    Call<SheetDataBean> getFileJson(@Path("fileName") String fileName,@Query("v") long v);

    /**
     * 文档记录
     */
    @GET("v1/doc/record")
    Call<DocRecordBean> handleRecord(@Query("type") String type);

    /**
     * 用户绑定
     */
    @FormUrlEncoded
    @POST("v1/auth/user/binding")
    Call<CommonBean> userBinding(@FieldMap Map<String,String> map);

    /**
     * 请求用户客服 接口
     */
    @GET("v1/user/customer/lists")
    Call<CustomerListsBean> customerLists();

    /**
     * 退出登录
     */
    @GET("v1/auth/user/quit")
    Call<CommonBean> userQuit();

    /**
     * 注销用户
     */
    @GET("v1/auth/user/withdraw")
    Call<CommonBean> userWithdraw();

    /**
     * 请求意见反馈 接口
     */
    @FormUrlEncoded
    @POST("v1/auth/user/feedback")
    Call<CommonBean> feedback(@FieldMap Map<String,String> map);

    /**
     * 请求模板下载地址
     */
    @GET("v1/template/down/url")
    Call<TemplateDownUrlBean> templateDownUrl(@Query("id")int id);

    /**
     * 请求页面html
     */
    @GET("l/{filePath}")
    Call<String> getUrlHtml(@Path("filePath") String filePath);
}
