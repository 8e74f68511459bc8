/*
 * Serves JSON over loopback HTTP from in-memory state. The handler pulls form fields out of a
 * multipart body by regex, and answer routes on the path; an unknown path gets 404 with the body
 * null. Login checks uname and code against accounts added beforehand, and the url it returns
 * leads to the user lookup by name. Joining a group or chat adds comma-separated ids to a set per
 * key, and reports failure when none of them are new.
 */
package com.elnoren.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the sign-in, group and chat servers (not rebuilt): a small HTTP server on loopback that
 * keeps its accounts, group members and chat group members in memory.
 * Starts on construction.
 */
public class StandInServer {
    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\".*?\r\n\r\n(.*?)\r\n--", Pattern.DOTALL);
    private final HttpServer server;
    private final Map<String, String[]> accounts = new HashMap<String, String[]>();
    private final Map<String, Set<String>> members = new HashMap<String, Set<String>>();

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> params = new HashMap<String, String>();
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            Matcher part = PART.matcher(body.hasNext() ? body.next() : "");
            while (part.find()) {
                params.put(part.group(1), part.group(2));
            }
            Map<String, Object> answer = answer(exchange.getRequestURI().getPath(), params);
            byte[] bytes = new Gson().toJson(answer).getBytes("UTF-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] account = args[i].split(":");
            server.addAccount(account[0], account[1], Integer.parseInt(account[2]));
        }
        System.out.println("stand-in server at " + server.getAddress());
    }

    /** type: 1 登录后按url登录, 2 打开webUrl, 3 询问绑定单位 */
    public void addAccount(String name, String password, int type) {
        accounts.put(name, new String[] {password, String.valueOf(type), String.valueOf(accounts.size() + 1)});
    }

    public String getAddress() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> answer(String path, Map<String, String> params) throws IOException {
        String name = path.startsWith("/passport/user/") ? path.substring(15) : params.get("uname");
        String[] account = accounts.get(name);
        String web = getAddress() + "/web/";
        if (path.equals("/passport/login")) {
            if (account == null || !account[0].equals(params.get("code"))) {
                return map("status", false, "mes", "用户名或密码错误");
            }
            return map("status", true, "type", Integer.parseInt(account[1]),
                    "url", getAddress() + "/passport/user/" + URLEncoder.encode(name, "UTF-8"),
                    "webUrl", web + "index", "bindUrl", web + "bind", "ignoreUrl", web + "ignore");
        } else if (path.startsWith("/passport/user/")) {
            if (account == null) {
                return map("status", false, "mes", "用户不存在");
            }
            return map("status", true, "user", map("id", account[2], "name", name),
                    "unit", map("id", "1", "name", "默认单位"));
        } else if (path.equals("/group/join")) {
            return addMembers("group:" + params.get("groupId"), params.get("uid"), "已加入小组", "你已是小组成员");
        } else if (path.equals("/im/group/addMembers")) {
            return addMembers("chat:" + params.get("groupId"), params.get("uids"), "已加入群聊", "已在群聊中");
        }
        return null;
    }

    private Map<String, Object> addMembers(String groupKey, String uids, String msg, String existsMsg) {
        if (uids == null || uids.isEmpty()) {
            return map("result", 0, "errorMsg", "未登录");
        }
        if (!members.containsKey(groupKey)) {
            members.put(groupKey, new HashSet<String>());
        }
        boolean added = false;
        for (String uid : uids.split(",")) {
            added |= members.get(groupKey).add(uid);
        }
        return added ? map("result", 1, "msg", msg) : map("result", 0, "errorMsg", existsMsg);
    }

    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }
}
