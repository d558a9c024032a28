#!/usr/bin/env python3
"""Unpacks the aar files that maven-dependency-plugin copied into target/aar and runs aapt.

target/aar/main/*.aar: classes.jar goes into target/classes, res/ is handed to aapt.
target/aar/test/*.aar: classes.jar goes into target/aar/test/classes (surefire's extra class path).
aapt (Debian's v1) writes the R classes into target/generated-sources/r and the resource table into
target/resources.ap_; Robolectric finds both through test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
aar_dir = os.path.join(target, "aar")
framework = "/usr/share/android-framework-res/framework-res.apk"
# R packages that the code imports besides the aars' own; one src/main/res serves all of them.
CODE_R_PACKAGES = ["com.drabevan.say.ui", "com.drabevan.lclib", "com.privanix.dynamicserver",
                   "com.belritra.datacapture.barcode", "com.belritra.datacapture.core"]
# The first commit holds these two R classes: aapt must not write them again.
KEPT_R_PACKAGES = {"androidx.fragment", "androidx.lifecycle.runtime"}
# Material layouts that need constraintlayout's attributes, which aapt v1 rejects.
SKIPPED_LAYOUTS = re.compile(r"material_(clock|timepicker|textinput_timepicker|radial_view_group)")


def unpack_classes(aar, out_dir):
    with zipfile.ZipFile(aar) as z:
        jar = os.path.join(out_dir, ".classes.jar")
        with open(jar, "wb") as f:
            f.write(z.read("classes.jar"))
    with zipfile.ZipFile(jar) as j:
        for name in j.namelist():
            if name.endswith((".class", ".kotlin_module")):
                j.extract(name, out_dir)
    os.remove(jar)


def unpack_res(aar, name):
    """Extracts the aar's manifest and res/ with the aapt v1 fixes; returns (res dir, package)."""
    out = os.path.join(aar_dir, "res", name)
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "AndroidManifest.xml" or (entry.startswith("res/") and not entry.endswith("/")):
                if entry.startswith("res/layout") and SKIPPED_LAYOUTS.search(entry):
                    continue
                z.extract(entry, out)
    package = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read()).group(1)
    for values in glob.glob(os.path.join(out, "res", "values*", "values*.xml")):
        text = open(values, encoding="utf-8").read()
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        if fixed != text:
            open(values, "w", encoding="utf-8").write(fixed)
    res = os.path.join(out, "res")
    return (res if os.path.isdir(res) else None), package


def main():
    classes = os.path.join(target, "classes")
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(aar_dir, "main", "*.aar"))):
        unpack_classes(aar, classes)
        res, package = unpack_res(aar, os.path.basename(aar)[:-4])
        if res:
            res_dirs.append(res)
        if package not in KEPT_R_PACKAGES:
            packages.append(package)
    test_classes = os.path.join(aar_dir, "test", "classes")
    os.makedirs(test_classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(aar_dir, "test", "*.aar"))):
        unpack_classes(aar, test_classes)

    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", r_dir, "-M", manifest,
           "-I", framework, "-F", apk, "-S", os.path.join(base, "src", "main", "res")]
    for res in res_dirs + [os.path.join(base, "stubs", "datacapture-res")]:
        cmd += ["-S", res]
    cmd += ["--extra-packages", ":".join(dict.fromkeys(packages + CODE_R_PACKAGES))]
    subprocess.run(cmd, check=True)

    config_dir = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=com.drabevan.kwpsmartpanel\n")


if __name__ == "__main__":
    main()
