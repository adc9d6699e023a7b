#!/usr/bin/env python3
"""Packages src/main/res and src/main/assets with Debian's aapt into <build dir>/eduparent.ap_.

Every resource keeps the id that the committed R.java gives it: this writes a public.xml (and the
ids that layouts create with @+id) beside a copy of the resources before aapt reads them. Cordova's
cordova.js (from npm) joins the assets under www/. aapt's own R.java goes to the build dir only."""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R_JAVA = "src/main/java/com/eltelix/mianyang/eduparent/R.java"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
               "integer": "integer", "bool": "bool", "array": "array", "string-array": "array",
               "integer-array": "array", "attr": "attr", "plurals": "plurals"}


def read_r():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = int(m.group(2))
    return ids


def scan(res):
    found, created_ids, declared_ids = set(), set(), set()
    for folder in sorted(os.listdir(res)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            if kind == "values":
                for el in ET.parse(path).getroot().iter():
                    tag = el.tag
                    if tag == "item" and el.get("type"):
                        tag = el.get("type")
                    if tag in VALUE_TYPES and el.get("name") and not el.get("name").startswith("android:"):
                        found.add((VALUE_TYPES[tag], el.get("name")))
                        if tag == "id":
                            declared_ids.add(el.get("name"))
                    elif tag == "id" and el.get("name"):
                        found.add(("id", el.get("name")))
                        declared_ids.add(el.get("name"))
                continue
            found.add((kind, name.split(".")[0]))
            if name.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                created_ids.update(re.findall(r"@\+id/(\w+)", text))
    for name in created_ids:
        found.add(("id", name))
    return found, created_ids - declared_ids


def main():
    os.chdir(ROOT)
    target = sys.argv[1] if len(sys.argv) > 1 else "target"
    r_ids = read_r()
    res, assets, scratch = target + "/res", target + "/assets", target + "/aapt-r"
    for folder in (res, assets, scratch):
        shutil.rmtree(folder, ignore_errors=True)
    shutil.copytree("src/main/res", res)
    shutil.copytree("src/main/assets", assets)
    shutil.copy("node_modules/cordova-android/framework/assets/www/cordova.js",
                os.path.join(assets, "www", "cordova.js"))
    os.makedirs(scratch)

    found, new_ids = scan(res)
    missing = sorted(k for k in found if (k[0], k[1].replace(".", "_")) not in r_ids)
    if missing:
        sys.exit("resources that R.java does not name: %s" % missing)
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    with open(os.path.join(res, "values", "zz_ids.xml"), "w", encoding="utf-8") as out:
        out.write("<resources>\n")
        for name in sorted(new_ids):
            out.write('    <item type="id" name="%s"/>\n' % name)
        out.write("</resources>\n")
    with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as out:
        out.write("<resources>\n")
        for kind, name in sorted(found):
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n'
                      % (kind, name, r_ids[(kind, name.replace(".", "_"))]))
        out.write("</resources>\n")

    subprocess.run(["aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml", "-S", res,
                    "-A", assets, "-I", FRAMEWORK, "-F", target + "/eduparent.ap_",
                    "-J", scratch], check=True)


if __name__ == "__main__":
    main()
