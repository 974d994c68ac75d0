// Stands in for the app's backend (stubs/server): its data, read from stubs/server/catalogue.json
// (path relative to the project root, where tests and the start command run).
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Catalogue {
    static final class Category {
        String id, name;
    }

    static final class Effect {
        String id, name, cat, date, w, h, d, zip, active;
        int images, baseView, baseUsed;
    }

    final List<Category> categories = new ArrayList<>();
    final List<Effect> effects = new ArrayList<>();

    static Catalogue load() throws Exception {
        File file = new File("stubs/server/catalogue.json");
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Catalogue c = new Catalogue();
        JSONArray cats = root.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            Category cat = new Category();
            cat.id = cats.getJSONObject(i).getString("catid");
            cat.name = cats.getJSONObject(i).getString("catname");
            c.categories.add(cat);
        }
        JSONArray rows = root.getJSONArray("effects");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            Effect e = new Effect();
            e.id = o.getString("ID");
            e.name = o.getString("EffectName");
            e.cat = o.getString("Cat");
            e.date = o.getString("Date");
            e.w = o.getString("VideoW");
            e.h = o.getString("VideoH");
            e.d = o.getString("VideoD");
            e.zip = o.getString("Zip");
            e.active = o.getString("isActive");
            e.images = o.getInt("Images");
            e.baseView = o.optInt("View", 0);
            e.baseUsed = o.optInt("Used", 0);
            c.effects.add(e);
        }
        return c;
    }

    Effect effect(String id) {
        for (Effect e : effects) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }
}
