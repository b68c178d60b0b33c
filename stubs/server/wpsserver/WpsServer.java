/*
 * Stand-in for the WPS server, which can't be had here: a small working REST server on the JDK's
 * com.sun.net.httpserver that answers every call of shared/server-api.md. It keeps its data in
 * memory, starts with a few seeded users, tickets, customers, cost centers, expense types,
 * expenses, KM entries and timesheets (this month and the one before), and computes every answer
 * from that state. Start it with `mvn -q test-compile exec:java` (port 8080, or -Dexec.args=PORT).
 */
package wpsserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WpsServer {

	/** What a KM is worth, the rate the app's KMAdapter uses. */
	static final double KM_RATE = 0.67;
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final String SUCCESS = "success";

	static class Named {
		final int id;
		final String name;

		Named(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	static class Contact {
		String name, phone, email;
	}

	static class Ticket {
		int id;
		String wps_code, status, client_name, cnpj, reason, cost_center, opened_at, opened_by,
				deadline, closed_at, solution;
		Contact contact = new Contact();
		transient int pictureBytes;
	}

	static class Expense {
		int id;
		String description, customer, amount, value, created_at, type;
		transient String user, kind;
		transient LocalDate day;
	}

	static class Period {
		String start, end;
	}

	static class Timesheet {
		int id;
		String day, lunch_start, lunch_end, standby_start, standby_end;
		boolean holiday;
		List<Period> periods = new ArrayList<>();
		transient String user;
		transient LocalDate date;
	}

	/** A refusal that the answer carries as its HTTP status. */
	static class Refusal extends RuntimeException {
		final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final Gson gson = new Gson();
	private final HttpServer http;
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final List<Ticket> tickets = new ArrayList<>();
	private final List<Named> customers = new ArrayList<>();
	private final List<Named> costCenters = new ArrayList<>();
	private final List<Named> expenseTypes = new ArrayList<>();
	private final List<Expense> expenses = new ArrayList<>();
	private final List<Timesheet> timesheets = new ArrayList<>();
	/** Sent reports, as "user type month year". */
	private final Set<String> reports = new HashSet<>();
	private int nextId = 1;

	private WpsServer(int port) throws IOException {
		seed();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a stand-in with fresh seeded data on the port; 0 takes a free one. */
	public static WpsServer start(int port) throws IOException {
		return new WpsServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		WpsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("WPS server stand-in on http://localhost:" + server.port()
				+ "/ (user tecnico, password wps123)");
	}

	private void seed() {
		passwords.put("tecnico", "wps123");
		passwords.put("supervisor", "wps456");
		String[] names = { "Mercado Central", "Hospital São Lucas", "Escola Modelo", "Padaria Boa Vista" };
		for (int i = 0; i < names.length; i++)
			customers.add(new Named(i + 1, names[i]));
		costCenters.add(new Named(10, "Manutenção"));
		costCenters.add(new Named(11, "Instalação"));
		costCenters.add(new Named(12, "Suporte"));
		String[] types = { "Alimentação", "Hospedagem", "Pedágio", "Estacionamento" };
		for (int i = 0; i < types.length; i++)
			expenseTypes.add(new Named(i + 1, types[i]));

		LocalDate thisMonth = LocalDate.now().withDayOfMonth(1);
		LocalDate lastMonth = thisMonth.minusMonths(1).withDayOfMonth(10);
		ticket(1001, "opened", 0, "Manutenção", "Impressora fiscal sem comunicação", thisMonth);
		ticket(1002, "opened", 1, "Instalação", "Instalar ponto de rede na recepção", thisMonth);
		ticket(1003, "opened", 2, "Suporte", "Computador do laboratório não liga", lastMonth);
		Ticket closed = ticket(1004, "closed", 3, "Manutenção", "Balança sem leitura", lastMonth);
		closed.closed_at = DAY.format(lastMonth.plusDays(1)) + " - 16:30:00";
		closed.solution = "Cabo da balança substituído.";

		expense("tecnico", "other", thisMonth, 1, "1", "45.90", "Almoço com a equipe");
		expense("tecnico", "other", thisMonth, 2, "3", "12.40", "Pedágio da rodovia");
		expense("tecnico", "distance", thisMonth, 1, null, "120", "Ida e volta ao cliente");
		expense("tecnico", "other", lastMonth, 3, "2", "180.00", "Hotel");
		expense("tecnico", "distance", lastMonth, 4, null, "35", "Visita técnica");
		Timesheet day = timesheet("tecnico", thisMonth);
		day.periods.add(period("08:00", "12:00"));
		day.periods.add(period("13:00", "17:00"));
		day.lunch_start = "12:00";
		day.lunch_end = "13:00";
		timesheet("tecnico", lastMonth).periods.add(period("09:00", "18:00"));
	}

	private Ticket ticket(int id, String status, int customer, String costCenter, String reason,
			LocalDate opened) {
		Ticket t = new Ticket();
		t.id = id;
		t.wps_code = "WPS-" + id;
		t.status = status;
		t.client_name = customers.get(customer).name;
		t.cnpj = String.format("%02d.345.678/0001-%02d", customer + 10, id % 100);
		t.cost_center = costCenter;
		t.reason = reason;
		t.opened_at = DAY.format(opened) + " - 09:00:00";
		t.opened_by = "Central de atendimento";
		t.deadline = DAY.format(opened.plusDays(5)) + " - 18:00:00";
		t.contact.name = "Contato " + t.client_name;
		t.contact.phone = "(11) 4000-" + id;
		t.contact.email = "contato" + id + "@example.com";
		tickets.add(t);
		return t;
	}

	private Expense expense(String user, String kind, LocalDate day, int customer, String typeId,
			String amount, String description) {
		Expense e = new Expense();
		e.id = nextId++;
		e.user = user;
		e.kind = kind;
		e.day = day;
		e.created_at = DAY.format(day);
		e.customer = customers.get(customer - 1).name;
		e.description = description;
		e.amount = amount;
		double number = Double.parseDouble(amount);
		if (kind.equals("distance")) {
			e.value = money(number * KM_RATE);
		} else {
			e.value = money(number);
			e.type = find(expenseTypes, typeId).name;
		}
		expenses.add(e);
		return e;
	}

	private Timesheet timesheet(String user, LocalDate date) {
		for (Timesheet t : timesheets)
			if (t.user.equals(user) && t.date.equals(date))
				return t;
		Timesheet t = new Timesheet();
		t.id = nextId++;
		t.user = user;
		t.date = date;
		t.day = DAY.format(date);
		timesheets.add(t);
		return t;
	}

	private static Period period(String start, String end) {
		Period p = new Period();
		p.start = start;
		p.end = end;
		return p;
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private static Named find(List<Named> list, String id) {
		for (Named n : list)
			if (String.valueOf(n.id).equals(id))
				return n;
		return null;
	}

	private static Map<String, String> message(String message) {
		Map<String, String> answer = new LinkedHashMap<>();
		answer.put("message", message);
		return answer;
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object answer;
		try {
			Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
			Map<String, byte[]> parts = new HashMap<>();
			boolean post = exchange.getRequestMethod().equals("POST");
			if (post) {
				byte[] body = exchange.getRequestBody().readAllBytes();
				String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
				Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
				if (type.startsWith("multipart/form-data") && boundary.find()) {
					parts = multipart(body, boundary.group(1));
					for (Map.Entry<String, byte[]> part : parts.entrySet())
						params.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
				} else {
					params.putAll(form(new String(body, StandardCharsets.UTF_8)));
				}
			}
			String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			synchronized (this) {
				answer = route(post, path, params, parts.get("picture"));
			}
		} catch (Refusal r) {
			status = r.status;
			answer = message(r.getMessage());
		} catch (RuntimeException e) {
			answer = message("Invalid request: " + e.getMessage());
		}
		byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> params = new HashMap<>();
		if (encoded == null || encoded.isEmpty())
			return params;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	/** The parts of a multipart/form-data body, by their names. */
	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		byte[] dashes = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		int at = indexOf(body, dashes, 0);
		while (at >= 0) {
			int headers = at + dashes.length;
			int content = indexOf(body, blank, headers);
			int end = content < 0 ? -1 : indexOf(body, delimiter, content);
			if (end < 0)
				break;
			Matcher m = name.matcher(new String(body, headers, content - headers, StandardCharsets.ISO_8859_1));
			if (m.find())
				parts.put(m.group(1), Arrays.copyOfRange(body, content + blank.length, end));
			at = end + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- the calls ----

	private Object route(boolean post, String path, Map<String, String> params, byte[] picture) {
		if (post && path.equals("login"))
			return login(params.get("username"), params.get("password"));
		String user = tokens.get(params.get("auth_token"));
		if (user == null)
			throw new Refusal(401, "Unauthorized");
		String[] p = path.split("/");
		if (!post) {
			switch (path) {
			case "tickets":
				return ticketList(params.containsKey("status") ? params.get("status") : "opened");
			case "tickets/customers":
				return customers;
			case "tickets/cost-centers":
				return costCenters;
			case "expenses/types":
				return expenseTypes;
			case "expenses":
				return expenseList(user, "other", params);
			case "expenses/distance":
				return expenseList(user, "distance", params);
			case "timesheets":
				return timesheetList(user, params);
			}
			if (p.length == 2 && p[0].equals("tickets"))
				return findTicket(p[1]);
		} else {
			JsonObject body = params.containsKey("body")
					? JsonParser.parseString(params.get("body")).getAsJsonObject() : new JsonObject();
			switch (path) {
			case "expenses/other":
				return addExpense(user, "other", body);
			case "expenses/distance":
				return addExpense(user, "distance", body);
			case "timesheets":
				return addTimesheet(user, body);
			case "reports":
				return sendReport(user, body);
			}
			if (p.length == 3 && p[0].equals("tickets") && p[2].equals("close"))
				return close(p[1], body, picture);
			if (p.length == 4 && p[0].equals("expenses") && p[1].equals("remove"))
				return removeExpense(user, p[2], p[3]);
			if (p.length == 3 && p[0].equals("timesheets") && p[1].equals("remove"))
				return removeTimesheet(user, p[2]);
		}
		throw new Refusal(404, "Not found");
	}

	private Object login(String username, String password) {
		if (username == null || password == null || !password.equals(passwords.get(username)))
			return message("Usuário ou senha inválidos");
		String token = UUID.randomUUID().toString();
		tokens.put(token, username);
		Map<String, String> answer = message(SUCCESS);
		answer.put("auth_token", token);
		return answer;
	}

	private List<Ticket> ticketList(String status) {
		List<Ticket> list = new ArrayList<>();
		for (Ticket t : tickets)
			if (t.status.equalsIgnoreCase(status))
				list.add(t);
		return list;
	}

	private Ticket findTicket(String id) {
		for (Ticket t : tickets)
			if (String.valueOf(t.id).equals(id))
				return t;
		throw new Refusal(404, "Ticket not found");
	}

	private Object close(String id, JsonObject body, byte[] picture) {
		Ticket t;
		try {
			t = findTicket(id);
		} catch (Refusal r) {
			return message(r.getMessage());
		}
		if (t.status.equals("closed"))
			return message("Ticket already closed");
		String end = text(body, "service_end");
		day(end);
		t.status = "closed";
		t.closed_at = end;
		t.solution = text(body, "solution");
		t.pictureBytes = picture == null ? 0 : picture.length;
		return message(SUCCESS);
	}

	/** The month and year asked for, or this month's. */
	private static int[] month(Map<String, String> params) {
		String month = params.get("month");
		if (month == null || month.isEmpty()) {
			LocalDate now = LocalDate.now();
			return new int[] { now.getMonthValue(), now.getYear() };
		}
		return new int[] { Integer.parseInt(month), Integer.parseInt(params.get("year")) };
	}

	private static boolean inMonth(LocalDate day, int[] month) {
		return day.getMonthValue() == month[0] && day.getYear() == month[1];
	}

	private String report(String user, String type, int[] month) {
		return reports.contains(user + " " + type + " " + month[0] + " " + month[1]) ? "Enviado" : "Pendente";
	}

	private Object expenseList(String user, String kind, Map<String, String> params) {
		int[] month = month(params);
		List<Expense> list = new ArrayList<>();
		double total = 0;
		for (Expense e : expenses)
			if (e.user.equals(user) && e.kind.equals(kind) && inMonth(e.day, month)) {
				list.add(e);
				total += Double.parseDouble(e.value);
			}
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("report", report(user, kind, month));
		answer.put("total", money(total));
		answer.put("expenses", list);
		return answer;
	}

	private Object timesheetList(String user, Map<String, String> params) {
		int[] month = month(params);
		List<Timesheet> list = new ArrayList<>();
		for (Timesheet t : timesheets)
			if (t.user.equals(user) && inMonth(t.date, month))
				list.add(t);
		list.sort((a, b) -> a.date.compareTo(b.date));
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("report", report(user, "timesheets", month));
		answer.put("timesheets", list);
		return answer;
	}

	private static String text(JsonObject body, String key) {
		JsonElement value = body.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
	}

	/** The day a date as the app writes it stands for: its first ten characters. */
	private static LocalDate day(String date) {
		try {
			return LocalDate.parse(date.substring(0, 10), DAY);
		} catch (RuntimeException e) {
			throw new Refusal(200, "Invalid date");
		}
	}

	private Object addExpense(String user, String kind, JsonObject body) {
		Named customer = find(customers, text(body, "customer_id"));
		if (customer == null)
			return message("Cost Center not found");
		Named type = find(expenseTypes, text(body, "expense_type_id"));
		if (kind.equals("other") && type == null)
			return message("Expense type not found");
		LocalDate day = day(text(body, "created_at"));
		String amount = text(body, "amount").replace(',', '.');
		try {
			if (Double.parseDouble(amount) <= 0)
				return message("Invalid amount");
		} catch (NumberFormatException e) {
			return message("Invalid amount");
		}
		expense(user, kind, day, customer.id, kind.equals("other") ? String.valueOf(type.id) : null,
				amount, text(body, "description"));
		return message(SUCCESS);
	}

	private Object removeExpense(String user, String kind, String id) {
		for (Iterator<Expense> it = expenses.iterator(); it.hasNext();) {
			Expense e = it.next();
			if (e.user.equals(user) && e.kind.equals(kind) && String.valueOf(e.id).equals(id)) {
				it.remove();
				return message(SUCCESS);
			}
		}
		return message("Expense not found");
	}

	private Object addTimesheet(String user, JsonObject body) {
		String type = text(body, "type"), start = text(body, "start"), end = text(body, "end");
		if (!type.equals("work") && !type.equals("lunch") && !type.equals("standby"))
			return message("Invalid type");
		LocalDate date = day(text(body, "day"));
		try {
			LocalTime.parse(start);
			LocalTime.parse(end);
		} catch (RuntimeException e) {
			return message("Invalid time");
		}
		Timesheet t = timesheet(user, date);
		t.holiday = text(body, "holiday").equals("true");
		if (type.equals("work")) {
			t.periods.add(period(start, end));
		} else if (type.equals("lunch")) {
			t.lunch_start = start;
			t.lunch_end = end;
		} else {
			t.standby_start = start;
			t.standby_end = end;
		}
		return message(SUCCESS);
	}

	private Object removeTimesheet(String user, String id) {
		for (Iterator<Timesheet> it = timesheets.iterator(); it.hasNext();) {
			Timesheet t = it.next();
			if (t.user.equals(user) && String.valueOf(t.id).equals(id)) {
				it.remove();
				return message(SUCCESS);
			}
		}
		return message("Timesheet not found");
	}

	private Object sendReport(String user, JsonObject body) {
		String type = text(body, "type");
		if (!Arrays.asList("other", "distance", "timesheets").contains(type))
			return message("Invalid report type");
		int month = body.get("month").getAsInt(), year = body.get("year").getAsInt();
		if (month < 1 || month > 12)
			return message("Invalid month");
		reports.add(user + " " + type + " " + month + " " + year);
		return message(SUCCESS);
	}
}
