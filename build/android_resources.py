#!/usr/bin/env python3
"""The Android part of the build, run by Maven in generate-sources.

- puts every unpacked AAR's classes.jar and libs/*.jar into target/classes;
- packages the manifest, src/main/res, src/main/assets and every AAR's res/ with Debian's aapt v1
  into target/resources.ap_, and writes R for the app and for every library package with the same ids;
- writes BuildConfig and the test_config.properties that Robolectric reads.
Usage: android_resources.py BASEDIR TARGETDIR
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.aldenix.core'
BUILD_CONFIG = {
    'DEBUG': ('boolean', 'true'),
    'APPLICATION_ID': ('String', '"com.aldenix.core"'),
    'BUILD_TYPE': ('String', '"debug"'),
    'VERSION_CODE': ('int', '22'),
    'VERSION_NAME': ('String', '"1.0.22"'),
    'feedDesignVersion': ('int', '2'),
    'summaryThreshold': ('int', '3'),
    'mergeSlideDelayMs': ('long', '3000L'),
    'autoplayersCount': ('int', '2'),
}


def aar_dirs(target):
    """Unpacks each AAR that Maven lists in target/aars.txt into target/aars/NAME."""
    root = os.path.join(target, 'aars')
    with open(os.path.join(target, 'aars.txt'), encoding='utf-8') as fh:
        files = [f for f in fh.read().strip().split(os.pathsep) if f]
    dirs = []
    for aar in sorted(files):
        out = os.path.join(root, os.path.basename(aar)[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
        dirs.append(out)
    return dirs


def unpack_classes(target, aars):
    classes = os.path.join(target, 'classes')
    os.makedirs(classes, exist_ok=True)
    for aar in aars:
        jars = [os.path.join(aar, 'classes.jar')]
        libs = os.path.join(aar, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for jar in jars:
            if not os.path.isfile(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    if name.endswith('/') or name.startswith('META-INF/') and name.endswith(('.SF', '.RSA', '.DSA', 'MANIFEST.MF')):
                        continue
                    out = os.path.join(classes, name)
                    if os.path.exists(out):
                        continue
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with z.open(name) as src, open(out, 'wb') as dst:
                        shutil.copyfileobj(src, dst)


ID_DECL = re.compile(r'<id\s+name="([^"]+)"\s*/>')
ANDROID_ATTR_FORMAT = re.compile(r'<attr\s+(?:format="[^"]*"\s+)?(name="android:[^"]+")(?:\s+format="[^"]*")?')


def fix_aapt2_res(src, dst):
    """Copies an AAR's res/ and rewrites the aapt2-only spellings that aapt v1 rejects."""
    if os.path.isdir(dst):
        shutil.rmtree(dst)
    shutil.copytree(src, dst)
    for folder, _, files in os.walk(dst):
        values = os.path.basename(folder).startswith('values')
        for f in files:
            if not f.endswith('.xml'):
                continue
            path = os.path.join(folder, f)
            with open(path, encoding='utf-8') as fh:
                text = fh.read()
            new = text
            if values:
                new = ID_DECL.sub(r'<item type="id" name="\1"/>', new)
                new = ANDROID_ATTR_FORMAT.sub(r'<attr \1', new)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, 'w', encoding='utf-8') as fh:
                    fh.write(new)


def app_res(base, target):
    """src/main/res, with navigation/ copied to xml/ (aapt v1 has no navigation type)."""
    src = os.path.join(base, 'src', 'main', 'res')
    dst = os.path.join(target, 'app-res')
    if os.path.isdir(dst):
        shutil.rmtree(dst)
    os.makedirs(dst)
    navigation = []
    if os.path.isdir(src):
        for d in os.listdir(src):
            if d.startswith('navigation'):
                out = os.path.join(dst, d.replace('navigation', 'xml', 1))
                shutil.copytree(os.path.join(src, d), out, dirs_exist_ok=True)
                navigation += [f[:-4] for f in os.listdir(os.path.join(src, d)) if f.endswith('.xml')]
            else:
                shutil.copytree(os.path.join(src, d), os.path.join(dst, d), dirs_exist_ok=True)
    for folder, _, files in os.walk(dst):
        for f in files:
            path = os.path.join(folder, f)
            if f.endswith('.xml'):
                with open(path, encoding='utf-8') as fh:
                    text = fh.read()
                if '@navigation/' in text:
                    with open(path, 'w', encoding='utf-8') as fh:
                        fh.write(text.replace('@navigation/', '@xml/'))
    return dst, sorted(set(navigation))


def aar_package(aar):
    manifest = os.path.join(aar, 'AndroidManifest.xml')
    if not os.path.isfile(manifest):
        return None
    with open(manifest, encoding='utf-8') as fh:
        m = re.search(r'package="([^"]+)"', fh.read())
    return m.group(1) if m else None


def read_symbols(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { ... }'."""
    table = {}
    with open(path, encoding='utf-8') as fh:
        for line in fh:
            parts = line.split(None, 3)
            if len(parts) == 4:
                table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def write_library_r(gen, package, lib_txt, final):
    types = {}
    for (rtype, name), (jtype, _) in read_symbols(lib_txt).items():
        if (rtype, name) in final:
            types.setdefault(rtype, []).append((jtype, name, final[(rtype, name)][1]))
    if not types:
        return
    out = os.path.join(gen, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w', encoding='utf-8') as fh:
        fh.write('package %s;\n\npublic final class R {\n' % package)
        for rtype in sorted(types):
            fh.write('  public static final class %s {\n' % rtype)
            for jtype, name, value in sorted(types[rtype], key=lambda t: t[1]):
                fh.write('    public static %s %s = %s;\n' % (jtype, name, value.replace('{', 'new int[] {') if jtype == 'int[]' else value))
            fh.write('  }\n')
        fh.write('}\n')


def main(base, target):
    aars = aar_dirs(target)
    unpack_classes(target, aars)
    gen = os.path.join(target, 'generated-sources', 'android')
    if os.path.isdir(gen):
        shutil.rmtree(gen)
    os.makedirs(gen)

    res_dirs = []
    libraries = []
    app, navigation = app_res(base, target)
    res_dirs.append(app)
    for aar in aars:
        package = aar_package(aar)
        res = os.path.join(aar, 'res')
        if os.path.isdir(res) and os.listdir(res):
            fixed = os.path.join(target, 'aar-res', os.path.basename(aar))
            fix_aapt2_res(res, fixed)
            res_dirs.append(fixed)
        if package and package != PACKAGE and os.path.isfile(os.path.join(aar, 'R.txt')):
            libraries.append((package, os.path.join(aar, 'R.txt')))

    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'resources.ap_')
    symbols = os.path.join(target, 'r-symbols')
    os.makedirs(symbols, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
           '-I', FRAMEWORK, '-F', apk, '-m', '-J', gen, '--output-text-symbols', symbols,
           ]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    for d in res_dirs:
        cmd += ['-S', d]
    subprocess.run(cmd, check=True)

    final = read_symbols(os.path.join(symbols, 'R.txt'))
    r_java = os.path.join(gen, *PACKAGE.split('.'), 'R.java')
    with open(r_java, encoding='utf-8') as fh:
        text = fh.read()
    if navigation:
        block = '    public static final class navigation {\n' + ''.join(
            '        public static final int %s=%s;\n' % (n, final[('xml', n)][1]) for n in navigation) + '    }\n'
        text = text[:text.rindex('}')] + block + '}\n'
        with open(r_java, 'w', encoding='utf-8') as fh:
            fh.write(text)
    done = {PACKAGE}
    for package, lib_txt in libraries:
        if package not in done:
            done.add(package)
            write_library_r(gen, package, lib_txt, final)

    bc = os.path.join(gen, *PACKAGE.split('.'), 'BuildConfig.java')
    with open(bc, 'w', encoding='utf-8') as fh:
        fh.write('package %s;\n\npublic final class BuildConfig {\n' % PACKAGE)
        for name, (jtype, value) in BUILD_CONFIG.items():
            fh.write('  public static final %s %s = %s;\n' % (jtype, name, value))
        fh.write('}\n')

    merged = os.path.join(target, 'AndroidManifest.xml')
    shutil.copyfile(manifest, merged)
    props = os.path.join(target, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(props), exist_ok=True)
    with open(props, 'w', encoding='utf-8') as fh:
        fh.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                 % (merged, apk, PACKAGE))


if __name__ == '__main__':
    main(os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2]))
