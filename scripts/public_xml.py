#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml, which pins every resource defined under src/main/res to
the id that the committed R.java gives it, so aapt's ids match the code's, and values/ids.xml,
which declares the ids the layouts make (aapt wants them declared before public.xml names them).
Run after adding a resource."""
import os
import re

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main")
RES = os.path.join(ROOT, "res")
R_JAVA = os.path.join(ROOT, "java", "www", "enjoysay", "com", "R.java")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "array": "array",
              "string-array": "array", "integer-array": "array", "plurals": "plurals",
              "style": "style", "attr": "attr", "declare-styleable": None}

ids, kind = {}, None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.search(r"class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2))

defined, made_ids = set(), set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, name)
        text = open(path, encoding="utf-8", errors="ignore").read() if name.endswith(".xml") else ""
        if kind == "values":
            if name in ("public.xml", "ids.xml"):
                continue
            for tag, attrs in re.findall(r"<([\w-]+)((?:\s+[\w:]+=\"[^\"]*\")+)\s*/?>", text):
                n = re.search(r'\bname="([^"]+)"', attrs)
                t = re.search(r'\btype="([^"]+)"', attrs)
                kind2 = t.group(1) if tag == "item" and t else VALUE_TAGS.get(tag)
                if n and kind2 and (tag != "item" or t):
                    defined.add((kind2, n.group(1)))
        else:
            defined.add((kind, name.split(".")[0]))
        made_ids.update(re.findall(r'"@\+id/(\w+)"', text))

ids_xml = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
made_ids -= set(n for k, n in defined if k == "id")
defined.update(("id", i) for i in made_ids)
ids_xml += ['    <item type="id" name="%s"/>' % n for n in sorted(made_ids)]
open(os.path.join(RES, "values", "ids.xml"), "w").write("\n".join(ids_xml + ["</resources>\n"]))
rows = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for kind, name in sorted(defined, key=lambda k: ids.get((k[0], k[1].replace(".", "_")), 0)):
    key = (kind, name.replace(".", "_"))
    if key in ids:
        rows.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[key]))
rows.append("</resources>\n")
open(os.path.join(RES, "values", "public.xml"), "w").write("\n".join(rows))
