#!/usr/bin/env python3
"""Writes an R class for each unpacked library package: the symbols of its own R.txt,
with the ids of the final link (target/R.txt), so that library code finds the app's resources."""
import os, re, sys

target = sys.argv[1]
linked = {}
for line in open(os.path.join(target, "R.txt")):
    kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
    linked[(rtype, name)] = (kind, value)

for lib in sorted(os.listdir(os.path.join(target, "aar"))):
    folder = os.path.join(target, "aar", lib)
    rtxt, manifest = os.path.join(folder, "R.txt"), os.path.join(folder, "AndroidManifest.xml")
    if not (os.path.exists(rtxt) and os.path.getsize(rtxt) and os.path.exists(manifest)):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    if package == "com.cyvaren.app":
        continue
    types, missing = {}, 0
    for line in open(rtxt):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) < 4:
            continue
        if (parts[1], parts[2]) not in linked:
            missing += 1
            continue
        kind, value = linked[(parts[1], parts[2])]
        types.setdefault(parts[1], []).append(
            f"        public static final {kind} {parts[2]} = {value};" if kind == "int"
            else f"        public static final {kind} {parts[2]} = {value};")
    if missing:
        print(f"warning: {lib}: {missing} symbols of its R.txt are not in the final link", file=sys.stderr)
    out = os.path.join(target, "generated-sources", "r", *package.split("."))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "R.java"), "w") as f:
        f.write(f"package {package};\n\npublic final class R {{\n")
        for rtype, fields in sorted(types.items()):
            f.write(f"    public static final class {rtype} {{\n" + "\n".join(fields) + "\n    }\n")
        f.write("}\n")
