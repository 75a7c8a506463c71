// Plain stand-in for the camera image servers: draws a JPEG for each requested camera URL.
package camserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

public class CameraImageServer implements HttpHandler {

	public static HttpServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new CameraImageServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Camera image server on port " + server.getAddress().getPort());
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestURI().getHost();
		if (null == host)
			host = exchange.getRequestHeaders().getFirst("Host");
		byte[] body = drawImage(host, path);
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	static byte[] drawImage(String host, String path) throws IOException {
		int w = 320, h = 219;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int hash = path.hashCode();
		g.setColor(new Color(64 + (hash & 0x7f), 64 + ((hash >> 8) & 0x7f), 64 + ((hash >> 16) & 0x7f)));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, h / 2, w, h / 2);
		g.setColor(Color.WHITE);
		for (int x = 10; x < w; x += 40)
			g.fillRect(x, h * 3 / 4, 20, 4);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
		g.drawString(String.valueOf(host), 10, 24);
		g.drawString(path, 10, 46);
		g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 10, 68);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
