#!/usr/bin/env python3
# Build step: pins every resource that src/main/res defines to its value in the given R.java,
# by writing res/values/public.xml, and declares in res/values/ids.xml each id that a layout
# names with @+id/ and R.java holds. Resources R.java does not list get no pin.
import os, re, sys

root = sys.argv[1] if len(sys.argv) > 1 else "."
res = os.path.join(root, "src/main/res")
r_java = open(os.path.join(root, "src/main/java/com/meltalia/duanqu/R.java"), encoding="utf-8").read()

values = {}
for block in re.finditer(r"public static final class (\w+) \{(.*?)\}", r_java, re.S):
    for name, val in re.findall(r"int (\w+) = (\d+);", block.group(2)):
        values[(block.group(1), name)] = int(val)

defined = {}
ids = set()
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    path = os.path.join(res, folder)
    for f in sorted(os.listdir(path)):
        if f in ("public.xml", "ids.xml"):
            continue
        text = open(os.path.join(path, f), encoding="utf-8", errors="replace").read()
        ids.update(re.findall(r'@\+id/(\w+)', text))
        if kind == "values":
            for tag, name in re.findall(r'<(\w+(?:-\w+)?)\s+name="([\w.]+)"', text):
                t = {"string-array": "array", "integer-array": "array", "item": None}.get(tag, tag)
                if tag == "item":
                    m = re.search(r'<item\s+name="%s"\s+type="(\w+)"' % re.escape(name), text)
                    t = m.group(1) if m else None
                if t:
                    defined[(t, name.replace(".", "_"))] = name
        else:
            n = os.path.splitext(f.replace(".9.png", ".png"))[0]
            defined[(kind, n)] = n

id_items = sorted(i for i in ids if ("id", i) in values)
defined.update({("id", i): i for i in id_items})
os.makedirs(os.path.join(res, "values"), exist_ok=True)
with open(os.path.join(res, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in id_items:
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write("</resources>\n")
with open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for key in sorted(defined, key=lambda k: values.get(k, 0)):
        if key in values:
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (key[0], defined[key], values[key]))
    out.write("</resources>\n")
