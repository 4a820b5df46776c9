#!/usr/bin/env python3
"""Unpacks the Android libraries (AARs) that Maven copied to target/aars and compiles their
resources together with the app's through Debian's aapt.

- Each AAR's classes.jar and libs/*.jar go into target/classes (target/test-classes for AARs only
  the tests use), so that they are on the compile and test class paths.
- aapt v1 refuses some syntax of today's library resources; the unpacked copies are rewritten
  before it runs (the rewrites below name what each one works around).
- aapt writes target/resources.ap_ and the libraries' R classes; the app's R stays the checked-in
  src/main/java/family/mcd/agent/R.java, and the build fails when an app resource's id differs
  from it.
- Robolectric finds the manifest and resources through com/android/tools/test_config.properties.
"""
import re
import shutil
import subprocess
import sys
import zipfile
from pathlib import Path

APP = "family.mcd.agent"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
base = Path(__file__).resolve().parent.parent
target = base / "target"
unpacked = target / "unpacked"
generated = target / "generated-sources" / "r"


def extract_classes(jar, destination):
    with zipfile.ZipFile(jar) as archive:
        for entry in archive.namelist():
            if entry.endswith(".class") and not entry.startswith("META-INF/"):
                archive.extract(entry, destination)


def api_level(folder):
    match = re.search(r"-v(\d+)$", folder.name)
    return int(match.group(1)) if match else 0


MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')


def rewrite_values(text):
    # <id name="x"/> and <macro> are newer than aapt v1; a macro's uses get its value instead.
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = MACRO.sub("", text)
    # A dimension given as a percentage is a fraction to aapt v1.
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    # aapt v1 refuses a format on a framework attribute and does not know android:lStar (see
    # alias_lstar).
    text = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                  lambda attr: re.sub(r'\s+format="[^"]*"', "", attr.group(0)), text)
    text = re.sub(r'<attr name="android:lStar"[^>]*/>|<item name="android:lStar">[^<]*</item>', "", text)

    # The same attribute twice in one declare-styleable is an error to aapt v1.
    def unique(match):
        seen = set()

        def once(attr):
            name = attr.group(1)
            if name in seen:
                return ""
            seen.add(name)
            return attr.group(0)

        return re.sub(r'<attr\b[^>]*?name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', once, match.group(0), flags=re.S)

    return re.sub(r"<declare-styleable\b.*?</declare-styleable>", unique, text, flags=re.S)


def rewrite(res, macros):
    for folder in list(res.iterdir()):
        # Folders for API 30 and above hold syntax that aapt v1 can't read.
        if api_level(folder) >= 30:
            shutil.rmtree(folder)
            continue
        for file in folder.glob("*.xml"):
            text = re.sub(r"@macro/(\w+)", lambda use: macros[use.group(1)], file.read_text(encoding="utf-8"))
            if folder.name.startswith("values"):
                text = rewrite_values(text)
            else:
                # aapt v1 wants an id declared before @id refers to it.
                text = text.replace('"@id/', '"@+id/')
            file.write_text(text, encoding="utf-8")


def main():
    shutil.rmtree(unpacked, ignore_errors=True)
    shutil.rmtree(generated, ignore_errors=True)
    main_aars = {aar.name for aar in (target / "aars" / "main").glob("*.aar")}
    resources, packages = [], []
    for aar in sorted((target / "aars" / "test").glob("*.aar")):
        folder = unpacked / aar.stem
        with zipfile.ZipFile(aar) as archive:
            archive.extractall(folder)
        classes = target / ("classes" if aar.name in main_aars else "test-classes")
        for jar in [folder / "classes.jar", *sorted((folder / "libs").glob("*.jar"))]:
            if jar.exists():
                extract_classes(jar, classes)
        res = folder / "res"
        if res.is_dir() and any(res.iterdir()):
            resources.append(res)
            manifest = (folder / "AndroidManifest.xml").read_text(encoding="utf-8")
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    macros = {name: value for res in resources for values in res.glob("values*/*.xml")
              for name, value in MACRO.findall(values.read_text(encoding="utf-8"))}
    for res in resources:
        rewrite(res, macros)
    generated.mkdir(parents=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", str(base / "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
               "-S", str(base / "src/main/res")]
    for res in resources:
        command += ["-S", str(res)]
    command += ["--extra-packages", ":".join(sorted(set(packages))),
                "-J", str(generated), "-F", str(target / "resources.ap_")]
    subprocess.run(command, check=True)
    for made in generated.rglob("R.java"):
        alias_lstar(made)
    check_ids(generated / APP.replace(".", "/") / "R.java")
    config = target / "test-classes" / "com" / "android" / "tools"
    config.mkdir(parents=True, exist_ok=True)
    (config / "test_config.properties").write_text(
        f"android_merged_manifest={base / 'src/main/AndroidManifest.xml'}\n"
        f"android_resource_apk={target / 'resources.ap_'}\n"
        f"android_custom_package={APP}\n", encoding="utf-8")


def alias_lstar(made):
    """androidx.core reads R.styleable.ColorStateListItem_android_lStar on API 31 and above; it is
    pointed at the library's own lStar attribute, which the same color lists may carry."""
    text = made.read_text(encoding="utf-8")
    text = re.sub(r"(public static (?:final )?int )ColorStateListItem_lStar( ?= ?\d+;)",
                  r"\1ColorStateListItem_lStar\2 \1ColorStateListItem_android_lStar\2", text)
    made.write_text(text, encoding="utf-8")


def ids(source):
    """type/name -> id of every plain int in an R.java."""
    found, kind = {}, None
    for line in source.splitlines():
        opened = re.search(r"static final class (\w+)", line)
        if opened:
            kind = opened.group(1)
        field = re.search(r"static (?:final )?int (\w+) ?= ?(0x[0-9a-fA-F]+|\d+);", line)
        if field and kind:
            found[f"{kind}/{field.group(1)}"] = int(field.group(2), 0)
    return found


def check_ids(made):
    """The app's resources keep the ids that the checked-in R.java gives them."""
    given = ids((base / "src/main/java" / APP.replace(".", "/") / "R.java").read_text(encoding="utf-8"))
    built = ids(made.read_text(encoding="utf-8"))
    wrong = [f"{name}: {built[name]:#x} for {given[name]:#x}" for name in sorted(given)
             if name in built and built[name] != given[name]]
    made.unlink()
    if wrong:
        sys.exit("Resource ids differ from R.java:\n" + "\n".join(wrong))


if __name__ == "__main__":
    main()
