/*
 * Servidor: the stand-in for the app's PHP server (login.php, getAmigos.php, enviarMensagem.php ...),
 * kept in memory, for runs and tests on 127.0.0.1. Plain JDK 17: com.sun.net.httpserver, no libraries.
 * Requests are form posts to "/" + NAME; answers are text/plain or application/json, UTF-8.
 * Push notifications (Firebase in the real app) are queued per token and read back through push.php.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Servidor {

    static class Usuario {
        final int id;
        String nome, email, senha, foto, frase = "", status = "Disponivel", token = "";
        Usuario(int id, String nome, String email, String senha, String foto) {
            this.id = id; this.nome = nome; this.email = email; this.senha = senha; this.foto = foto;
        }
    }

    static class Convite {
        final int id, de, para;
        Convite(int id, int de, int para) { this.id = id; this.de = de; this.para = para; }
    }

    static class Mensagem {
        final int id, para, de, tipo, alinhamento, cor, fonte;
        final String mensagem;
        final boolean negrito, italico, riscado, sublinhado;
        Mensagem(int id, int para, int de, int tipo, String mensagem, Map<String, String> p) {
            this.id = id; this.para = para; this.de = de; this.tipo = tipo; this.mensagem = mensagem;
            alinhamento = num(p.get("alinhamento"), 0); cor = num(p.get("cor"), 0); fonte = num(p.get("fonte"), 0);
            negrito = flag(p.get("negrito")); italico = flag(p.get("italico"));
            riscado = flag(p.get("riscado")); sublinhado = flag(p.get("sublinhado"));
        }
    }

    private static final Set<String> COM_USUARIO = Set.of("getAmigos.php", "adicionarContato.php",
            "verificarConvites.php", "getConvites.php", "responderConvite.php", "enviarMensagem.php",
            "enviarWink.php", "chamarAtencao.php", "getConversas.php", "apagarMensagens.php",
            "notificarDigitando.php", "atualizarStatus.php", "atualizarFrase.php", "atualizarToken.php",
            "alterarFoto.php");

    private final Map<Integer, Usuario> usuarios = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> amizades = new HashMap<>();
    private final List<Convite> convites = new ArrayList<>();
    private final List<Mensagem> mensagens = new ArrayList<>();
    private final Map<String, byte[]> fotos = new HashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private int proximoUsuario = 1, proximoConvite = 1, proximaMensagem = 1;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    private Servidor(int porta) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), porta), 0);
        http.createContext("/", this::atender);
        http.setExecutor(executor);
    }

    public static Servidor iniciar(int porta) throws IOException {
        Servidor s = new Servidor(porta);
        s.http.start();
        return s;
    }

    public int porta() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + porta() + "/"; }

    public void parar() { http.stop(0); executor.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        Servidor s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    // ---- HTTP ----

    private void atender(HttpExchange ex) throws IOException {
        int codigo = 200;
        String tipo = "text/plain; charset=utf-8";
        byte[] corpo;
        try {
            String nome = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = new HashMap<>();
            ler(ex.getRequestURI().getRawQuery(), p);
            ler(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Object resposta = nome.startsWith("fotos/") ? foto(nome) : responder(nome, p);
            if (resposta == null) {
                codigo = 404; corpo = "nao encontrado".getBytes(StandardCharsets.UTF_8);
            } else if (resposta instanceof byte[] b) {
                tipo = "image/jpeg"; corpo = b;
            } else if (resposta instanceof String texto) {
                corpo = texto.getBytes(StandardCharsets.UTF_8);
            } else {
                tipo = "application/json; charset=utf-8"; corpo = json(resposta).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            codigo = 500;
            corpo = (e.getMessage() != null ? e.getMessage() : e.toString()).getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", tipo);
            ex.sendResponseHeaders(codigo, corpo.length == 0 ? -1 : corpo.length);
            if (corpo.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(corpo); }
        } finally {
            ex.close();
        }
    }

    /** Form decoding: "a=1&b=2&" (Volley leaves a trailing '&'); empty pairs are ignored. */
    private static void ler(String form, Map<String, String> p) {
        if (form == null) return;
        for (String par : form.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String chave = URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8);
            p.put(chave, i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    // ---- endpoints ----

    private synchronized byte[] foto(String caminho) { return fotos.get(caminho); }

    private synchronized Object responder(String nome, Map<String, String> p) {
        if (nome.equals("cadastrarUsuario.php")) return cadastrarUsuario(p);
        if (nome.equals("login.php")) return login(p);
        if (nome.equals("push.php")) return push(p.getOrDefault("token", ""));
        if (!COM_USUARIO.contains(nome)) return null;
        Usuario u = usuario(p.get("userId"));
        if (u == null) return "error";
        switch (nome) {
            case "getAmigos.php": {
                List<Object> lista = new ArrayList<>();
                for (int id : amigos(u.id)) {
                    Usuario a = usuarios.get(id);
                    lista.add(mapa("id", a.id, "nome", a.nome, "email", a.email, "token", a.token,
                            "frase", a.frase, "status", a.status, "foto", a.foto));
                }
                return lista;
            }
            case "adicionarContato.php": return adicionarContato(u, p);
            case "verificarConvites.php":
                return String.valueOf(convites.stream().filter(c -> c.para == u.id).count());
            case "getConvites.php": {
                List<Object> lista = new ArrayList<>();
                for (Convite c : convites) {
                    if (c.para != u.id) continue;
                    Usuario de = usuarios.get(c.de);
                    lista.add(mapa("convite_id", c.id, "userOne", de.id, "nome", de.nome, "email", de.email,
                            "foto", de.foto, "status", de.status, "frase", de.frase));
                }
                return lista;
            }
            case "responderConvite.php": return responderConvite(u, p);
            case "enviarMensagem.php": case "enviarWink.php": case "chamarAtencao.php":
                return enviar(nome, u, p);
            case "getConversas.php": {
                List<Object> lista = new ArrayList<>();
                for (Mensagem m : mensagens) {
                    if (m.para != u.id) continue;
                    lista.add(mapa("id", m.id, "de", m.de, "mensagem", m.mensagem, "tipo", m.tipo,
                            "alinhamento", m.alinhamento, "cor", m.cor, "fonte", m.fonte,
                            "negrito", m.negrito ? 1 : 0, "italico", m.italico ? 1 : 0,
                            "riscado", m.riscado ? 1 : 0, "sublinhado", m.sublinhado ? 1 : 0));
                }
                return lista;
            }
            case "apagarMensagens.php": {
                int ate = num(p.get("id"), 0);
                mensagens.removeIf(m -> m.para == u.id && m.id <= ate);
                return "sucesso";
            }
            case "notificarDigitando.php": {
                Usuario para = usuario(p.get("to"));
                if (para == null) return "error";
                empurrar(para, dados("tipo", "digitando", "de", String.valueOf(u.id)));
                return "sucesso";
            }
            case "atualizarStatus.php":
                u.status = p.getOrDefault("status", "");
                for (int id : amigos(u.id)) {
                    empurrar(usuarios.get(id), dados("tipo", "status_mudanca", "id", String.valueOf(u.id),
                            "newStatus", u.status));
                }
                return "sucesso";
            case "atualizarFrase.php": u.frase = p.getOrDefault("frase", ""); return "sucesso";
            case "atualizarToken.php": u.token = p.getOrDefault("token", ""); return "sucesso";
            case "alterarFoto.php": u.foto = guardarFoto(p); return u.foto;
            default: return null;
        }
    }

    private Object cadastrarUsuario(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        if (porEmail(email) != null) return "error_email";
        Usuario u = new Usuario(proximoUsuario++, p.getOrDefault("nome", ""), email,
                p.getOrDefault("senha", ""), guardarFoto(p));
        usuarios.put(u.id, u);
        return "sucesso";
    }

    private Object login(Map<String, String> p) {
        Usuario u = porEmail(p.getOrDefault("email", ""));
        if (u == null || !u.senha.equals(p.getOrDefault("senha", ""))) return "error";
        return mapa("id", u.id, "nome", u.nome, "email", u.email, "status", u.status, "foto", u.foto, "frase", u.frase);
    }

    private Object push(String token) {
        List<Map<String, String>> fila = token.isEmpty() ? null : pushes.remove(token);
        return fila == null ? new ArrayList<>() : fila;
    }

    private Object adicionarContato(Usuario u, Map<String, String> p) {
        Usuario amigo = porEmail(p.getOrDefault("friend", ""));
        if (amigo == null) return "yes".equals(p.get("email")) ? "emailenviado" : "naocadastrado";
        boolean pendente = convites.stream().anyMatch(c -> c.de == u.id && c.para == amigo.id);
        if (amigo != u && !pendente && !amigos(u.id).contains(amigo.id)) {
            convites.add(new Convite(proximoConvite++, u.id, amigo.id));
        }
        return "sucesso";
    }

    private Object responderConvite(Usuario u, Map<String, String> p) {
        int id = num(p.get("convite_id"), -1);
        Convite c = convites.stream().filter(x -> x.id == id && x.para == u.id).findFirst().orElse(null);
        if (c == null) return "error";
        convites.remove(c);
        if ("aceitar".equals(p.get("resposta"))) {
            amigos(c.de).add(c.para);
            amigos(c.para).add(c.de);
            empurrar(usuarios.get(c.de), dados("tipo", "adicionar_contato", "titulo", "Novo contato",
                    "messagem", u.nome + " aceitou seu convite"));
        }
        return "sucesso";
    }

    private Object enviar(String nome, Usuario de, Map<String, String> p) {
        Usuario para = usuario(p.get("to"));
        if (para == null) return "error";
        String quem = String.valueOf(de.id);
        if (nome.equals("enviarMensagem.php")) {
            Mensagem m = guardar(para, de, num(p.get("tipo"), 508), p.getOrDefault("texto", ""), p);
            empurrar(para, dados("tipo", "sms", "id", "" + m.id, "de", quem, "mensagem", m.mensagem,
                    "titulo", de.nome, "fonte", "" + m.fonte, "cor", "" + m.cor, "alinhamento", "" + m.alinhamento,
                    "italico", "" + m.italico, "riscado", "" + m.riscado, "sublinhado", "" + m.sublinhado,
                    "negrito", "" + m.negrito));
        } else if (nome.equals("enviarWink.php")) {
            Mensagem m = guardar(para, de, num(p.get("tipo"), 256), p.getOrDefault("texto", ""), Map.of());
            empurrar(para, dados("tipo", "wink", "id", "" + m.id, "de", quem, "mensagem", m.mensagem));
        } else {
            Mensagem m = guardar(para, de, num(p.get("tipo"), 703), "", Map.of());
            empurrar(para, dados("tipo", "nudge", "id", "" + m.id, "de", quem));
        }
        return "sucesso";
    }

    // ---- state helpers ----

    private Mensagem guardar(Usuario para, Usuario de, int tipo, String texto, Map<String, String> estilo) {
        Mensagem m = new Mensagem(proximaMensagem++, para.id, de.id, tipo, texto, estilo);
        mensagens.add(m); return m;
    }

    private void empurrar(Usuario para, Map<String, String> dados) {
        if (para.token.isEmpty()) return;
        pushes.computeIfAbsent(para.token, t -> new ArrayList<>()).add(dados);
    }

    /** With image_name, foto is base64 JPEG (Android Base64.DEFAULT, with line breaks). */
    private String guardarFoto(Map<String, String> p) {
        String foto = p.getOrDefault("foto", ""), nome = p.getOrDefault("image_name", "");
        if (nome.isEmpty()) return foto;
        String caminho = "fotos/" + nome + ".jpg";
        fotos.put(caminho, Base64.getMimeDecoder().decode(foto));
        return caminho;
    }

    private Set<Integer> amigos(int id) { return amizades.computeIfAbsent(id, k -> new LinkedHashSet<>()); }

    private Usuario usuario(String id) { return usuarios.get(num(id, -1)); }

    private Usuario porEmail(String email) {
        for (Usuario u : usuarios.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private static int num(String s, int padrao) {
        if (s == null || s.isBlank()) return padrao;
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return padrao; }
    }

    private static boolean flag(String s) { return "true".equalsIgnoreCase(s) || "1".equals(s); }

    private static Map<String, Object> mapa(Object... chavesValores) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < chavesValores.length; i += 2) m.put((String) chavesValores[i], chavesValores[i + 1]);
        return m;
    }

    private static Map<String, String> dados(String... chavesValores) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < chavesValores.length; i += 2) m.put(chavesValores[i], chavesValores[i + 1]);
        return m;
    }

    // ---- tiny JSON writer ----

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        escrever(sb, o);
        return sb.toString();
    }

    private static void escrever(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep); texto(sb, String.valueOf(e.getKey()));
                sb.append(':'); escrever(sb, e.getValue()); sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object item : c) { sb.append(sep); escrever(sb, item); sep = ","; }
            sb.append(']');
        } else {
            texto(sb, o.toString());
        }
    }

    private static void texto(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '\t') sb.append("\\t");
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }
}
