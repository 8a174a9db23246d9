/*
 * Stand-in for the LioHotel backend (/hotel_xy/ on api.example and its other host names), which can't be had:
 * a small working server on com.sun.net.httpserver and Gson, as ../shared/hotel-api.md describes. Its state
 * lives in memory, seeded at start (rooms 101-108, three accounts, some day bills dated relative to today),
 * and every answer is computed from it. Not packaged into the app: runs and tests start it on a loopback port
 * and hand the app client() through OkHttpUtils.initClient, which sends each request there.
 */
package com.ixsania.liohotel.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HotelStub implements HttpHandler {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");

    static class Room {
        String roomName;
        int price;
        int status;//1 空闲 2 入住 3 停用
        int deviceStatus;//1 已投放 2 维修中 3 使用中
    }

    static class Stay {
        String roomNotesId;
        Room room;
        String mobile;
        LocalDateTime inTime, outTime;
        boolean ended;
    }

    static class Account {
        String userId, userName, password;
        int type;
    }

    static class Bill {
        String countId, roomName;
        LocalDateTime createTime;
        int nights, incomeAll, status = 1;//1 未申诉 2 已申诉
    }

    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Room> rooms = new TreeMap<>();
    private final List<Stay> stays = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();//按账号名
    private final Map<String, String> tokens = new HashMap<>();//token → 账号名
    private final List<Bill> bills = new ArrayList<>();
    private final Map<String, Integer> auditStates = new HashMap<>();//日、月汇总行的 countId → auditState
    private int nextId = 1;

    public static HotelStub start() throws IOException {
        return new HotelStub(0);
    }

    private HotelStub(int port) throws IOException {
        LocalDate today = LocalDate.now();
        int[] prices = {168, 168, 198, 198, 238, 238, 288, 288};
        for (int i = 0; i < prices.length; i++) {
            Room room = new Room();
            room.roomName = String.valueOf(101 + i);
            room.price = prices[i];
            room.status = 1;
            room.deviceStatus = 1;
            rooms.put(room.roomName, room);
        }
        rooms.get("108").status = 3;
        rooms.get("108").deviceStatus = 2;
        openStay(rooms.get("102"), "13911112222", today.minusDays(1).atTime(14, 0), 2);
        openStay(rooms.get("105"), "13933334444", today.minusDays(2).atTime(15, 30), 3);
        addAccount("admin", "123456", 1);
        addAccount("manager", "123456", 2);
        addAccount("service", "123456", 3);
        addBill("101", today.atTime(10, 0), 1);
        addBill("103", today.atTime(11, 0), 2);
        addBill("104", today.minusDays(1).atTime(12, 0), 1);
        addBill("106", today.withDayOfMonth(1).atTime(12, 0), 3);
        for (int m = 1; m <= 2 && today.getMonthValue() - m >= 1; m++) {
            addBill("107", today.minusMonths(m).withDayOfMonth(10).atTime(12, 0), 2);
            addBill("101", today.minusMonths(m).withDayOfMonth(10).atTime(13, 0), 1);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/hotel_xy/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The setting that points the app at this stub: every request goes to 127.0.0.1 on its port.
     */
    public OkHttpClient client() {
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                return chain.proceed(request.newBuilder()
                        .url(request.url().newBuilder().scheme("http").host("127.0.0.1").port(port()).build())
                        .build());
            }
        }).build();
    }

    private Stay openStay(Room room, String mobile, LocalDateTime inTime, int days) {
        Stay stay = new Stay();
        stay.roomNotesId = String.valueOf(nextId++);
        stay.room = room;
        stay.mobile = mobile;
        stay.inTime = inTime;
        stay.outTime = inTime.plusDays(days);
        stays.add(stay);
        room.status = 2;
        room.deviceStatus = 3;
        return stay;
    }

    private void addAccount(String userName, String password, int type) {
        Account account = new Account();
        account.userId = String.valueOf(nextId++);
        account.userName = userName;
        account.password = password;
        account.type = type;
        accounts.put(userName, account);
    }

    private void addBill(String roomName, LocalDateTime createTime, int nights) {
        Bill bill = new Bill();
        bill.countId = String.valueOf(nextId++);
        bill.roomName = roomName;
        bill.createTime = createTime;
        bill.nights = nights;
        bill.incomeAll = nights * rooms.get(roomName).price;
        bills.add(bill);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            answer = route(exchange.getRequestURI().getPath().substring("/hotel_xy/".length()),
                    exchange.getRequestHeaders().getFirst("Authorization"), params);
        } catch (HttpError e) {
            status = e.status;
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("status", e.status);
            error.put("info", map("message", e.getMessage()));
            answer = error;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private Object route(String path, String authorization, Map<String, String> p) {
        Account user = null;
        if (path.startsWith("base/") || path.equals("admin/password/update")) {
            String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
            user = token == null ? null : accounts.get(tokens.get(token));
            if (user == null) {
                throw new HttpError(401, "登录已失效，请重新登录");
            }
        }
        switch (path) {
            case "admin/login": {
                Account account = accounts.get(need(p, "username"));
                if (account == null || !account.password.equals(need(p, "password"))) {
                    return fail("账号或密码错误");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, account.userName);
                return ok(token);
            }
            case "admin/logout/token":
                return tokens.remove(need(p, "token")) == null ? fail("token 无效") : ok(null);
            case "admin/password/update":
                if (!user.password.equals(need(p, "oldPassword"))) {
                    return fail("原密码错误");
                }
                user.password = need(p, "newPassword");
                return ok(null);
            case "base/hotelRoom/list": {
                List<Object> list = new ArrayList<>();
                for (Room room : rooms.values()) {
                    list.add(map("roomName", room.roomName, "status", room.status));
                }
                return ok(list);
            }
            case "base/hotelRoom/get": {
                Room room = rooms.get(need(p, "roomName"));
                if (room == null) {
                    return fail("房间不存在");
                }
                Stay stay = activeStay(room);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("hotelRoom", map("roomName", room.roomName, "code", "JY" + room.roomName));
                data.put("hotelRoomNotes", stay == null ? map() : map("roomNotesId", stay.roomNotesId,
                        "mobile", stay.mobile, "inTime", TIME.format(stay.inTime), "outTime", TIME.format(stay.outTime)));
                data.put("deviceList", List.of(map("deviceId", "D" + room.roomName,
                        "deviceName", "智能门锁" + room.roomName, "status", room.deviceStatus)));
                return ok(data);
            }
            case "base/hotelRoom/OpenRoomBean": {
                Room room = rooms.get(need(p, "roomName"));
                int days = number(p, "days");
                if (room == null) {
                    return fail("房间不存在");
                } else if (room.status == 2) {
                    return fail("该房间已入住");
                } else if (room.status == 3) {
                    return fail("该房间暂停使用");
                } else if (days < 1) {
                    return fail("入住天数不能少于1天");
                }
                openStay(room, p.getOrDefault("mobile", ""), LocalDateTime.now().withNano(0), days);
                return ok(null);
            }
            case "base/hotelRoom/check_out": {
                Room room = rooms.get(need(p, "roomName"));
                Stay stay = room == null ? null : activeStay(room);
                if (stay == null) {
                    return fail("该房间无人入住");
                }
                stay.ended = true;
                room.status = 1;
                room.deviceStatus = 1;
                long nights = ChronoUnit.DAYS.between(stay.inTime.toLocalDate(), LocalDate.now());
                addBill(room.roomName, LocalDateTime.now().withNano(0), (int) Math.max(1, nights));
                return ok(null);
            }
            case "base/hotelRoomNotes/update": {
                String id = need(p, "roomNotesId");
                int days = number(p, "expectDays");
                for (Stay stay : stays) {
                    if (stay.roomNotesId.equals(id) && !stay.ended) {
                        stay.outTime = stay.outTime.plusDays(days);
                        return ok(null);
                    }
                }
                return fail("入住记录不存在或已结束");
            }
            case "base/hotelRole/list": {
                List<Object> list = new ArrayList<>();
                for (Account account : accounts.values()) {
                    list.add(map("userId", account.userId, "userName", account.userName, "type", account.type));
                }
                return ok(list);
            }
            case "base/hotel/adduser": {
                String userName = need(p, "username");
                String password = need(p, "password");
                int type = number(p, "type");
                need(p, "roleId");
                if (accounts.containsKey(userName)) {
                    return fail("账号已存在");
                }
                addAccount(userName, password, type);
                return ok(null);
            }
            case "base/hotelRole/remove": {
                String userId = need(p, "UserId");
                for (Iterator<Account> it = accounts.values().iterator(); it.hasNext(); ) {
                    Account account = it.next();
                    if (account.userId.equals(userId)) {
                        it.remove();
                        tokens.values().removeAll(Collections.singleton(account.userName));
                        return ok(null);
                    }
                }
                return fail("账号不存在");
            }
            case "base/hotelCountDay/list": {
                String date = need(p, "date");
                List<Object> list = new ArrayList<>();
                for (Bill bill : bills) {
                    if (DAY.format(bill.createTime).equals(date)) {
                        list.add(map("countId", bill.countId, "roomName", bill.roomName,
                                "createTime", TIME.format(bill.createTime), "incomeAll", bill.incomeAll, "status", bill.status));
                    }
                }
                return ok(list);
            }
            case "base/hotelCountUnusual/add": {
                String id = need(p, "countDayId");
                need(p, "reason");
                for (Bill bill : bills) {
                    if (bill.countId.equals(id)) {
                        bill.status = 2;
                        return ok(null);
                    }
                }
                return fail("账单不存在");
            }
            case "base/hotelCountDayHotel/list":
                return ok(rows(String.format("%s-%02d", need(p, "year"), number(p, "month")), DAY, "d"));
            case "base/hotelCountMonthHotel/list":
                return ok(rows(need(p, "year"), MONTH, "m"));
            case "base/hotelCountDayHotel/updateByHotel": {
                String countId = need(p, "countId");
                if (!countId.startsWith("d") || rows(countId.substring(1), DAY, "d").isEmpty()) {
                    return fail("账单不存在");
                } else if (auditStates.getOrDefault(countId, 1) != 1) {
                    return fail("账单已确认");
                }
                auditStates.put(countId, 2);
                return ok(null);
            }
            case "base/hotelCountMonthHotel/updateByHotel": {
                int state = number(p, "auditState");
                String countId = need(p, "countId");
                if (!countId.startsWith("m") || rows(countId.substring(1), MONTH, "m").isEmpty()) {
                    return fail("账单不存在");
                }
                auditStates.put(countId, state);
                return ok(null);
            }
            default:
                throw new HttpError(404, "接口不存在：" + path);
        }
    }

    /**
     * 按天（d）或按月（m）汇总以 prefix 开头的日账单，每组一行
     */
    private List<Object> rows(String prefix, DateTimeFormatter group, String kind) {
        Map<String, Map<String, Object>> rows = new TreeMap<>();
        for (Bill bill : bills) {
            String key = group.format(bill.createTime);
            if (!key.startsWith(prefix)) {
                continue;
            }
            Map<String, Object> row = rows.get(key);
            if (row == null) {
                row = map("countId", kind + key, "roomNu", 0, "incomeAll", 0,
                        "auditState", auditStates.getOrDefault(kind + key, 1));
                if (kind.equals("d")) {
                    row.put("date", key);
                } else {
                    row.put("year", bill.createTime.getYear());
                    row.put("month", bill.createTime.getMonthValue());
                }
                rows.put(key, row);
            }
            row.put("roomNu", (int) row.get("roomNu") + bill.nights);
            row.put("incomeAll", (int) row.get("incomeAll") + bill.incomeAll);
        }
        return new ArrayList<>(rows.values());
    }

    private Stay activeStay(Room room) {
        for (Stay stay : stays) {
            if (stay.room == room && !stay.ended) {
                return stay;
            }
        }
        return null;
    }

    private static String need(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null || value.isEmpty()) {
            throw new HttpError(400, "缺少参数：" + key);
        }
        return value;
    }

    private static int number(Map<String, String> params, String key) {
        try {
            return Integer.parseInt(need(params, key));
        } catch (NumberFormatException e) {
            throw new HttpError(400, "参数格式错误：" + key);
        }
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = map("code", 0, "message", "操作成功");
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static Map<String, Object> fail(String message) {
        return map("code", 1, "message", message);
    }
}
