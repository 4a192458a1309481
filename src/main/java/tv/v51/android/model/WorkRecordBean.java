package tv.v51.android.model;

/**
 * description：作业记录
 */
public class WorkRecordBean {
    /**
     * state             作业得分（0未打分，1满分，2半对，3未批改，"[]"没有作业，"[]"无效的数据） state为3 的时候 ifzan 没有
     create_time       创建时间
     title             作业名称
     id                用户教学ID（学生作业列表点赞请求传值）
     ifzan             值为0时 ding 不显示，值存在时，ding显示
     faceimg           教学主贴封面
     jiaotitle         教学名称
     jiaoid            教学id
     location          文件路径
     username          用户名称
     classifyname      教学分类名称
     useid             用户id
     */

    public String id;

    public String faceimg;

    public String username;

    public String title;

    public String jiaotitle;

    public String state;

    public String location;

    public String classifyname;

    public String jiaoid;

    public String create_time;

    public String ding;

    public String useid;

    public String ifzan;

    public String ifda;

}
