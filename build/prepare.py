#!/usr/bin/env python3
"""Prepares the Android side of the Maven build (exec-maven-plugin runs it in generate-sources).

1. Mirrors src/main/java into target/app-src, less the files that build/excluded-sources.txt names.
2. Unpacks every AAR that Maven copied to target/aars: its classes go straight into target/classes.
3. Compiles the libraries' and the app's resources with aapt2 and links them: the R classes of the
   app and of every library, and target/resources.ap_, the resource package Robolectric reads.
4. Generates a ViewBinding class for each layout, as the Android build does.
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
GEN = os.path.join(TARGET, "generated-sources", "android")
APP_PACKAGE = "com.caltabex.blurphoto"
ANDROID = "{http://schemas.android.com/apk/res/android}"


def run(*cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.exit("%s failed:\n%s%s" % (" ".join(cmd), result.stdout, result.stderr))


def mirror_sources():
    src = os.path.join(ROOT, "src", "main", "java")
    out = os.path.join(TARGET, "app-src")
    with open(os.path.join(ROOT, "build", "excluded-sources.txt")) as f:
        excluded = {line.strip() for line in f if line.strip() and not line.startswith("#")}
    shutil.rmtree(out, ignore_errors=True)
    for folder, _, files in os.walk(src):
        for name in files:
            rel = os.path.relpath(os.path.join(folder, name), src)
            if rel not in excluded:
                os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
                shutil.copy2(os.path.join(src, rel), os.path.join(out, rel))


def unpack_aars():
    """Returns the compiled resources of each library and the packages whose R classes are needed."""
    classes = os.path.join(TARGET, "classes")
    work = os.path.join(TARGET, "aar-work")
    os.makedirs(classes, exist_ok=True)
    flats, packages = [], []
    aar_dir = os.path.join(TARGET, "aars")
    for name in sorted(os.listdir(aar_dir)):
        aar = os.path.join(aar_dir, name)
        unpacked = os.path.join(work, name[:-4])
        if not os.path.isdir(unpacked):
            with zipfile.ZipFile(aar) as z:
                z.extractall(unpacked)
            jars = [os.path.join(unpacked, "classes.jar")]
            libs = os.path.join(unpacked, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if n != "META-INF/MANIFEST.MF"])
        res = os.path.join(unpacked, "res")
        flat = os.path.join(work, name[:-4] + ".zip")
        if os.path.isdir(res) and os.listdir(res):
            if not os.path.isfile(flat):
                run("aapt2", "compile", "--dir", res, "-o", flat)
            flats.append(flat)
        r_txt = os.path.join(unpacked, "R.txt")
        if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
            packages.append(ET.parse(os.path.join(unpacked, "AndroidManifest.xml")).getroot().get("package"))
    return flats, packages


def link_resources(flats, packages):
    # Debian's framework-res.apk (API 29) lacks the API 31 resources that Material and androidx.core
    # name, and aapt2 cannot read android-all 15; android-all 14 links and runs on SDK 35.
    framework = os.path.join(TARGET, "framework", "android-all-14-robolectric-10818077.jar")
    app_flat = os.path.join(TARGET, "app-res.zip")
    run("aapt2", "compile", "--dir", os.path.join(ROOT, "src", "main", "res"), "-o", app_flat)
    cmd = ["aapt2", "link", "-I", framework, "--manifest", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"),
           "--auto-add-overlay", "--java", GEN, "-o", os.path.join(TARGET, "resources.ap_")]
    extra = sorted(set(p for p in packages if p != APP_PACKAGE))
    if extra:
        cmd += ["--extra-packages", ":".join(extra)]
    for flat in flats:
        cmd += ["-R", flat]
    cmd += ["-R", app_flat]
    run(*cmd)


def camel(name, upper):
    parts = [p for p in re.split(r"[_.]", name) if p]
    text = parts[0] + "".join(p[0].upper() + p[1:] for p in parts[1:])
    return text[0].upper() + text[1:] if upper else text


def view_class(element):
    tag = element.get("class") if element.tag == "view" else element.tag
    if "." in tag:
        return tag
    if tag in ("View", "ViewStub", "SurfaceView", "TextureView", "ViewGroup"):
        return "android.view." + tag
    if tag == "WebView":
        return "android.webkit.WebView"
    return "android.widget." + tag


def binding_source(layout, root):
    cls = camel(layout, True) + "Binding"
    merge = root.tag == "merge"
    root_type = "android.view.View" if merge else view_class(root)
    fields = []  # (field name, type, expression)

    def visit(element, is_root):
        view_id = element.get(ANDROID + "id")
        if view_id and view_id.startswith("@+id/") or view_id and view_id.startswith("@id/"):
            rid = view_id.split("/", 1)[1]
            if element.tag == "include":
                included = element.get("layout").split("/", 1)[1]
                kind = camel(included, True) + "Binding"
                expr = "%s.bind(required(rootView, R.id.%s, \"%s\"))" % (kind, rid, rid)
            elif is_root and not merge:
                kind, expr = view_class(element), "(%s) rootView" % view_class(element)
            else:
                kind = view_class(element)
                expr = "(%s) required(rootView, R.id.%s, \"%s\")" % (kind, rid, rid)
            if rid not in [f[3] for f in fields]:
                fields.append((camel(rid, False), kind, expr, rid))
        for child in element:
            visit(child, False)

    visit(root, True)
    lines = ["package %s.databinding;" % APP_PACKAGE, "",
             "import android.view.LayoutInflater;", "import android.view.View;", "import android.view.ViewGroup;",
             "import %s.R;" % APP_PACKAGE, "",
             "/** Generated from res/layout/%s.xml. */" % layout,
             "public final class %s {" % cls,
             "  private final %s rootView;" % root_type]
    lines += ["  public final %s %s;" % (kind, name) for name, kind, _, _ in fields]
    params = ", ".join(["%s rootView" % root_type] + ["%s %s" % (kind, name) for name, kind, _, _ in fields])
    lines += ["", "  private %s(%s) {" % (cls, params), "    this.rootView = rootView;"]
    lines += ["    this.%s = %s;" % (name, name) for name, _, _, _ in fields]
    lines += ["  }", "",
              "  public %s getRoot() {" % root_type, "    return rootView;", "  }", ""]
    if merge:
        # A <merge> layout inflates into its parent, which becomes the root.
        lines += ["  public static %s inflate(LayoutInflater inflater, ViewGroup parent) {" % cls,
                  "    inflater.inflate(R.layout.%s, parent);" % layout,
                  "    return bind(parent);", "  }", ""]
    else:
        lines += ["  public static %s inflate(LayoutInflater inflater) {" % cls,
                  "    return inflate(inflater, null, false);", "  }", "",
                  "  public static %s inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {" % cls,
                  "    View root = inflater.inflate(R.layout.%s, parent, false);" % layout,
                  "    if (attachToParent) {", "      parent.addView(root);", "    }",
                  "    return bind(root);", "  }", ""]
    lines += [
              "  public static %s bind(View rootView) {" % cls,
              "    return new %s(%s);" % (cls, ", ".join(["(%s) rootView" % root_type] + [e for _, _, e, _ in fields])),
              "  }", "",
              "  private static View required(View rootView, int id, String name) {",
              "    View view = rootView.findViewById(id);",
              "    if (view == null) {",
              "      throw new NullPointerException(\"Missing required view with ID: \" + name);",
              "    }", "    return view;", "  }", "}", ""]
    return cls, "\n".join(lines)


def generate_bindings():
    out = os.path.join(GEN, APP_PACKAGE.replace(".", "/"), "databinding")
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    layouts = os.path.join(ROOT, "src", "main", "res", "layout")
    for name in sorted(os.listdir(layouts)):
        root = ET.parse(os.path.join(layouts, name)).getroot()
        if root.get("{http://schemas.android.com/tools}viewBindingIgnore") == "true":
            continue
        cls, text = binding_source(name[:-4], root)
        with open(os.path.join(out, cls + ".java"), "w") as f:
            f.write(text)


def main():
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    mirror_sources()
    flats, packages = unpack_aars()
    link_resources(flats, packages)
    generate_bindings()


if __name__ == "__main__":
    main()
