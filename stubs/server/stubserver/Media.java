// Stands in for the app's backend (stubs/server): makes its media at start, so no binary file is kept in git.
// PNGs by Java's ImageIO, sample videos by Debian's ffmpeg (libx264), template zips by zip4j.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONArray;
import org.json.JSONObject;

final class Media {
    private Media() {
    }

    /** Writes files/logo.png, files/cat/, files/thumbs/, files/samples/ and files/zips/ under root. */
    static void make(Catalogue c, File root) throws Exception {
        File files = new File(root, "files");
        png(new File(files, "logo.png"), 64, 64, new Color(255, 255, 255, 200), new Color(220, 40, 60));
        for (int i = 0; i < c.categories.size(); i++) {
            png(new File(files, "cat/" + c.categories.get(i).id + ".png"), 160, 120, colour(i, 7), Color.WHITE);
        }
        Map<String, File> videos = new HashMap<>();
        for (int i = 0; i < c.effects.size(); i++) {
            Catalogue.Effect e = c.effects.get(i);
            int w = Integer.parseInt(e.w), h = Integer.parseInt(e.h);
            png(new File(files, "thumbs/" + e.id + ".png"), w / 2, h / 2, colour(i, c.effects.size()), Color.WHITE);
            String size = w + "x" + h + ":d=" + e.d;
            File video = videos.get(size);
            if (video == null) {
                video = new File(root, "build/video" + videos.size() + ".mp4");
                video.getParentFile().mkdirs();
                ffmpeg(root, "-y", "-f", "lavfi", "-i", "color=c=0x" + hex(colour(videos.size(), 4)) + ":s=" + size,
                        "-pix_fmt", "yuv420p", "-c:v", "libx264", video.getAbsolutePath());
                videos.put(size, video);
            }
            copy(video, new File(files, "samples/" + e.id + ".mp4"));
            File folder = new File(root, "build/" + e.zip + "/" + e.zip);
            copy(video, new File(folder, "bg.mp4"));
            copy(video, new File(folder, "sample.mp4"));
            Files.write(new File(folder, "json.txt").toPath(), Secrets.encrypt(template(e).toString(),
                    Secrets.field(3), Secrets.field(3)).getBytes(StandardCharsets.UTF_8));
            File zip = new File(files, "zips/" + e.zip + ".zip");
            zip.getParentFile().mkdirs();
            ZipParameters params = new ZipParameters();
            params.setEncryptFiles(true);
            params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            try (ZipFile zf = new ZipFile(zip, Secrets.field(4).toCharArray())) {
                zf.addFolder(folder, params);
            }
        }
    }

    /**
     * The template's json.txt before encryption. One slot: the photo (W x H) scaled to 3/4 in the middle of bg.mp4;
     * two slots (W/2 x H each): the first on the left for the first half, the second on the right for the second.
     * No space inside any argument: the app splits the command on ' ' and runs ffmpeg without a shell.
     */
    static JSONObject template(Catalogue.Effect e) throws Exception {
        int w = Integer.parseInt(e.w), h = Integer.parseInt(e.h);
        double d = Double.parseDouble(e.d);
        JSONArray image = new JSONArray();
        String cmd;
        if (e.images == 1) {
            image.put(slot("image1.png", w, h));
            int sw = w * 3 / 4 / 2 * 2, sh = h * 3 / 4 / 2 * 2;
            cmd = "-y -i bg.mp4 -i image1.png -filter_complex [1:v]scale=" + sw + ":" + sh + "[a];[0:v][a]overlay="
                    + (w - sw) / 2 + ":" + (h - sh) / 2;
        } else {
            image.put(slot("image1.png", w / 2, h)).put(slot("image2.png", w / 2, h));
            String half = String.valueOf(d / 2);
            cmd = "-y -i bg.mp4 -i image1.png -i image2.png -filter_complex [1:v]scale=" + w / 2 + ":" + h + "[a];[2:v]scale="
                    + w / 2 + ":" + h + "[b];[0:v][a]overlay=0:0:enable=between(t\\,0\\," + half + ")[v1];[v1][b]overlay="
                    + w / 2 + ":0:enable=between(t\\," + half + "\\," + d + ")";
        }
        return new JSONObject().put("static", new JSONArray().put(new JSONObject().put("name", "bg.mp4")))
                .put("image", image).put("cmd", cmd);
    }

    private static JSONObject slot(String name, int w, int h) throws Exception {
        return new JSONObject().put("name", name).put("width", String.valueOf(w)).put("height", String.valueOf(h));
    }

    private static Color colour(int i, int n) {
        return Color.getHSBColor((float) i / Math.max(n, 1), 0.55f, 0.85f);
    }

    private static String hex(Color c) {
        return String.format("%06x", c.getRGB() & 0xffffff);
    }

    /** A solid image with a lighter frame and a round mark, so screens show more than a flat block. */
    private static void png(File f, int w, int h, Color fill, Color mark) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, w, h);
        g.setColor(mark);
        g.drawRect(2, 2, w - 5, h - 5);
        int r = Math.min(w, h) / 3;
        g.fillOval(w / 2 - r / 2, h / 2 - r / 2, r, r);
        g.dispose();
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    private static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void ffmpeg(File root, String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg");
        cmd.addAll(Arrays.asList("-nostdin", "-v", "error"));
        cmd.addAll(Arrays.asList(args));
        File log = new File(root, "build/ffmpeg.log");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        if (p.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + cmd + "\n" + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        }
    }
}
