/*
 * Models the signed-in user: identity, token and account details, plus three nested parts for
 * membership, bound contacts and avatar. The snake_case names user_vip, user_binding and
 * user_avatar carry through to the getters and setters, so name-based mapping such as Gson's reads
 * and writes exactly those keys. Renaming one of them breaks both parsing of the reply and
 * restoring from the stored user info.
 */
package com.telririx.doclib.bean;

/**
 * The signed-in user, as the server sends it and as it is kept in the stored user info.
 * createTime is "yyyy-MM-dd HH:mm:ss"; timestamp is the login time in seconds; status 0 is a
 * banned account.
 */
public class UserBean {
    /**
     * BaseFragment.isChangeUser compares this id after the unionid to decide whether the current
     * user changed.
     */
    private long id;
    /**
     * isChangeUser compares this first and calls equals on the page's copy of it.
     */
    private String unionid;
    private String userType;
    private String nickname;
    /**
     * BaseFragment's client sends this as the "token" header on each request while this bean is
     * UserContants.userBean.
     */
    private String token;
    private String createTime;
    private long timestamp;
    private int status;
    /**
     * BaseFragment.initApi reads this key from the stored user info and uses it as the Retrofit
     * base URL when it is non-empty.
     */
    private String baseUrl;
    private UserVipBean user_vip;
    private UserBindingBean user_binding;
    private UserAvatarBean user_avatar;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public UserVipBean getUser_vip() {
        return user_vip;
    }

    public void setUser_vip(UserVipBean user_vip) {
        this.user_vip = user_vip;
    }

    public UserBindingBean getUser_binding() {
        return user_binding;
    }

    public void setUser_binding(UserBindingBean user_binding) {
        this.user_binding = user_binding;
    }

    public UserAvatarBean getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(UserAvatarBean user_avatar) {
        this.user_avatar = user_avatar;
    }

    /**
     * Contact details bound to the account: a mobile number and an email.
     */
    public static class UserBindingBean {
        private String mobile;
        private String email;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

    }

    public static class UserAvatarBean {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

    }
}
