import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Writes a placeholder PNG for missing art: one solid shape in one colour, with an optional word
 * (for buttons that have none).
 *   java tools/Placeholder.java OUT.png RRGGBB WIDTH HEIGHT [rect|oval] [WORD]
 */
public class Placeholder {
    public static void main(String[] a) throws Exception {
        int w = Integer.parseInt(a[2]), h = Integer.parseInt(a[3]);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color c = new Color(Integer.parseInt(a[1], 16));
        g.setColor(c);
        if (a.length > 4 && a[4].equals("oval")) {
            g.fillOval(0, 0, w, h);
        } else {
            g.fillRect(0, 0, w, h);
        }
        if (a.length > 5) {
            // dark text on light shapes, light text on dark ones
            double lum = 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
            g.setColor(lum > 140 ? Color.BLACK : Color.WHITE);
            // a font that has the word's glyphs (CJK words need one), shrunk until the word fits the shape
            String family = "DejaVu Sans";
            for (String f : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
                if (new Font(family, Font.BOLD, 12).canDisplayUpTo(a[5]) == -1) {
                    break;
                }
                family = f;
            }
            int room = a.length > 4 && a[4].equals("oval") ? w * 7 / 10 : w * 9 / 10;
            int size = Math.max(8, h / 2);
            g.setFont(new Font(family, Font.BOLD, size));
            while (size > 6 && g.getFontMetrics().stringWidth(a[5]) > room) {
                g.setFont(new Font(family, Font.BOLD, --size));
            }
            FontMetrics m = g.getFontMetrics();
            g.drawString(a[5], (w - m.stringWidth(a[5])) / 2, (h - m.getHeight()) / 2 + m.getAscent());
        }
        g.dispose();
        javax.imageio.ImageIO.write(img, "png", new File(a[0]));
    }
}
