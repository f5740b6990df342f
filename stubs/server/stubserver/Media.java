/*
 * Part of the backend stand-in (stubs/server): every file the app fetches by GET (images, audio,
 * archives, papers, lists). A file the app uploaded (Store.UPLOADS) or one under seed/media/ with
 * the same path is served as it is;
 * otherwise a small placeholder of the type the extension names is made.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

public class Media {

    static void serve(HttpExchange exchange, String path) throws Exception {
        File file = new File(StubServer.DIR, "seed/media" + path);
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        byte[] body = Store.UPLOADS.containsKey(path) ? Store.UPLOADS.get(path)
                : file.isFile() ? Files.readAllBytes(file.toPath())
                : path.matches("/(source|item)/audio\\.zip") ? Listening.audioPack(path) : placeholder(ext);
        System.out.println("GET " + path + " -> " + (body == null ? 404 : body.length + " bytes"));
        if (body == null) {
            StubServer.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        } else {
            StubServer.send(exchange, 200, type(ext), body);
        }
    }

    static byte[] placeholder(String ext) throws Exception {
        switch (ext) {
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(0x4a90d9));
                g.fillRect(0, 0, 64, 64);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, ext.equals("jpg") ? "jpeg" : ext, out);
                return out.toByteArray();
            case "mp3":
            case "wav":
            case "amr":
            case "mp4":
                return wav();
            case "pdf":
                return pdf();
            default:
                return null;
        }
    }

    /** A one-page blank PDF document. */
    static byte[] pdf() {
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** One second of silence as 8 kHz 8-bit mono PCM. */
    static byte[] wav() {
        int n = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + n);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        out.write(1);
        out.write(0);
        out.write(1);
        out.write(0);
        writeInt(out, 8000);
        writeInt(out, 8000);
        out.write(1);
        out.write(0);
        out.write(8);
        out.write(0);
        writeAscii(out, "data");
        writeInt(out, n);
        for (int i = 0; i < n; i++) {
            out.write(128);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (char c : s.toCharArray()) {
            out.write(c);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 4; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }

    static String type(String ext) {
        switch (ext) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "zip":
                return "application/zip";
            case "json":
                return "application/json";
            case "pdf":
                return "application/pdf";
            case "mp3":
            case "wav":
            case "amr":
                return "audio/wav";
            default:
                return "application/octet-stream";
        }
    }
}
