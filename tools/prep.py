#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs, links the resources with Debian's aapt1,
pins the ids that the R.java files in src/main/java hold, generates the view bindings from the
layouts and writes Robolectric's test_config.properties. Argument: the target directory."""
import glob, os, re, shutil, subprocess, sys, zipfile

B = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else "target")
APP = "com.fenralin.absensi"
RES = "src/main/res"
MANIFEST = os.path.abspath("src/main/AndroidManifest.xml")
OWN_R = ["src/main/java/com/fenralin/absensi/R.java", "src/main/java/androidx/recyclerview/R.java",
         "src/main/java/androidx/navigation/common/R.java"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
U, GEN, OUT = B + "/aar-unpacked", B + "/gen-res", B + "/generated-sources/r"

for d in (U, GEN, OUT, B + "/gen-r1"):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)
shutil.copytree(RES, GEN + "/app", dirs_exist_ok=True)
os.makedirs(GEN + "/lib/values")
os.makedirs(B + "/classes", exist_ok=True)

# AARs in the pom's order, which is aapt's priority order
order = re.findall(r"<artifactId>([^<]+)</artifactId><version>([^<]+)</version><type>aar</type>", open("pom.xml").read())
res_dirs, packages, lib_ids = [], [], set()
for a, v in order:
    d = f"{U}/{a}-{v}"
    with zipfile.ZipFile(f"{B}/aars/{a}-{v}.aar") as z:
        z.extractall(d)
    for j in filter(os.path.exists, [d + "/classes.jar"] + glob.glob(d + "/libs/*.jar")):
        with zipfile.ZipFile(j) as z:
            z.extractall(B + "/classes", [n for n in z.namelist() if n not in ("META-INF/MANIFEST.MF", "module-info.class")])
    if not os.path.isdir(d + "/res") or not os.listdir(d + "/res"):
        continue
    for root, _, files in os.walk(d + "/res"):
        for f in (f for f in files if f.endswith(".xml")):
            p = os.path.join(root, f)
            text = open(p, encoding="utf-8").read()
            lib_ids.update(re.findall(r"@id/(\w+)", text))
            if os.path.basename(root).startswith("values"):
                # aapt1 takes neither a format on android: attrs nor <id> tags
                text = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
                text = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
                open(p, "w", encoding="utf-8").write(text)
    res_dirs.append(d + "/res")
    packages.append(re.search(r'package="([^"]+)"', open(d + "/AndroidManifest.xml").read()).group(1))
ids = "".join(f'<item type="id" name="{i}"/>\n' for i in sorted(lib_ids))
open(GEN + "/lib/values/gen_ids.xml", "w").write(f"<resources>\n{ids}</resources>\n")


def aapt(*extra):
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", MANIFEST, "-I", FRAMEWORK,
           "-S", GEN + "/app", "-S", GEN + "/lib"] + [x for r in res_dirs for x in ("-S", r)]
    subprocess.run(cmd + ["--extra-packages", ":".join(packages)] + list(extra), check=True)


# pass 1 lists the resources; pass 2 pins those that the own R classes name to their ids
aapt("-J", B + "/gen-r1", "--output-text-symbols", GEN)
defined = set(re.findall(r"^int (\w+) (\w+) ", open(GEN + "/R.txt").read(), re.M))
pins, pinned_ids = [], []
for path in OWN_R:
    kind = None
    for line in open(path):
        if c := re.search(r"class (\w+) \{", line):
            kind = c.group(1)
        elif (f := re.search(r"int (\w+) = (0x[0-9a-f]+);", line)) and (kind, f.group(1)) in defined \
                and kind not in ("attr", "style", "styleable"):
            pins.append(f'<public type="{kind}" name="{f.group(1)}" id="{f.group(2)}"/>\n')
            if kind == "id":
                pinned_ids.append(f'<item type="id" name="{f.group(1)}"/>\n')
open(GEN + "/app/values/public.xml", "w").write("<resources>\n" + "".join(pins + pinned_ids) + "</resources>\n")
aapt("-J", OUT, "-F", B + "/resources.ap_")
for path in OWN_R:  # the R classes in src/main/java are the ones compiled
    generated = OUT + path[len("src/main/java"):]
    if os.path.exists(generated):
        os.remove(generated)


# one binding class per layout: a field per view with an id, typed by its tag
def camel(s, upper):
    return "".join(p[:1].upper() + p[1:] if upper or i else p for i, p in enumerate(s.split("_")))


def view_class(tag):
    return tag if "." in tag else ("android.view." if tag == "View" else "android.widget.") + tag


BINDINGS = OUT + "/com/fenralin/absensi/databinding"
os.makedirs(BINDINGS)
for f in sorted(os.listdir(RES + "/layout")):
    name = f[:-4]
    xml = open(f"{RES}/layout/{f}").read()
    tags = re.findall(r"<([\w.]+)\s([^>]*)>", xml)
    root = view_class(tags[0][0])
    views = [(view_class(t), m.group(1)) for t, attrs in tags if (m := re.search(r'android:id="@\+id/(\w+)"', attrs))]
    cls = camel(name, True) + "Binding"
    fields = "".join(f"    public final {t} {camel(i, False)};\n" for t, i in views)
    finds = "".join(f"        {camel(i, False)} = root.findViewById(R.id.{i});\n" for t, i in views)
    open(f"{BINDINGS}/{cls}.java", "w").write(f"""package {APP}.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import {APP}.R;

public final class {cls} {{
    private final {root} rootView;
{fields}
    private {cls}({root} root) {{
        rootView = root;
{finds}    }}

    public {root} getRoot() {{
        return rootView;
    }}

    public static {cls} inflate(LayoutInflater inflater) {{
        return inflate(inflater, null, false);
    }}

    public static {cls} inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{
        View root = inflater.inflate(R.layout.{name}, parent, false);
        if (attachToParent) parent.addView(root);
        return new {cls}(({root}) root);
    }}
}}
""")

cfg = B + "/test-classes/com/android/tools"
os.makedirs(cfg, exist_ok=True)
os.makedirs(B + "/assets", exist_ok=True)
open(cfg + "/test_config.properties", "w").write(
    f"android_resource_apk={B}/resources.ap_\nandroid_merged_manifest={MANIFEST}\n"
    f"android_merged_assets={B}/assets\nandroid_custom_package={APP}\n")
