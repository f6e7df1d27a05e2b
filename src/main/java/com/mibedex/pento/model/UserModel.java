package com.mibedex.pento.model;

import java.util.List;

/**
 * A user profile with fields named after the JSON keys.
 */
public class UserModel extends BaseModel {
    public String icon_url;//用户头像
    public String nick;//昵称
    public String intro;//个人介绍
    public int pin_count;//创建的pin数量
    public int friend_count;//好友总数量
    public int reader_count;//读者数量
    public int interest_count;//关注的板数量
    public int follower_count;// 关注的人数量
    public String friendship;//双方关系  0：无关注，1：互相关注
    public int subscribe_count;//订阅的明星板数量
    public int board_count;//用户创建的板的数量
    public List<BoardModel> boards;//用户创建的明星板
    public List<SnsItemModel> sns;//第三方会员系统ID
    public CountsModel counts;//该用户动态中心的一些信息
    public int status;//user's authorize_status
    public String weixin_id;//微信id
    public String weibo_id; //微博id
    public String qq_id; //qq id
    public int registered; //邮箱注册用到的参数
    public int registered_v;//0没验证 1验证通过  -1失败
    public int gender; //0是男 1是女 2未知
    public String email; //用户的真实邮箱
    public boolean emailAccount; //该user是不是邮箱用户
    public int v;//v认证 ---后台用字段  现在版本用不到 //0是真，1是假 2是登记 3v账号的认证
    public int is_real;//是不是真实用户 真假账号的标识
    public int total_board_count; //用户总共的板个数（包含私密）
    /**
     * Read this through getUserLevel rather than comparing the raw number.
     */
    public int level;//0为普通用户，1为优质用户，2分版主
    public RegisterEmail myRegisterEmail;//邮箱注册需要用到
    public boolean guest;//是不是游客登录

    public UserLevel getUserLevel() {
        // Values 0, 1 and 2 map to the three levels in order.
        switch (level) {
            case 0:
                return UserLevel.NORMAL;
            case 1:
                return UserLevel.QUALITY;
            case 2:
                return UserLevel.MASTER;
        }
        // Any value outside 0 to 2 is treated as NORMAL.
        return UserLevel.NORMAL;
    }
}
