// Part of the backend stand-in (see BackendServer): the routes of the user, group, message board, export and payment jobs.
package backend;

import java.util.Map;

/** 用户、社团、留言板、导出和支付的路由 */
final class UserRoutes {

    private UserRoutes() {
    }

    static void add(BackendServer s) {
    }

    /** 用户本人的记录：带上密码（登录和查询自己时，应用按它判断是否已设账号密码） */
    static Map<String, Object> own(BackendServer s, Map<String, Object> user) {
        Map<String, Object> view = s.view(user);
        view.put("password", user.get("password"));
        return view;
    }
}
