#!/usr/bin/env python3
"""Run by Maven in generate-sources: puts the classes of the AAR dependencies on the class path
and makes R (for the app and for every library package) with Debian's aapt.

Maven copied the AARs to target/aar/main (runtime) and target/aar/test (test scope, all). Library
resources are rewritten where aapt v1 (API 29 framework) cannot read them; see
shared/ANDROID-BUILD.md.
"""
import os
import re
import shutil
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack(aar, name, classes_dir):
    out = os.path.join(T, 'aar-unpacked', name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    kept = os.path.join(T, 'aar-jars')
    for i, jar in enumerate(j for j in jars if os.path.isfile(j)):
        with zipfile.ZipFile(jar) as z:
            z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith('META-INF/')])
        shutil.copy(jar, os.path.join(kept, '%s-%d.jar' % (name, i)))
    return out


def rewrite_res(src, dst, macros, fractions):
    """Copies one library's res/ with the rewrites that aapt v1 needs."""
    for folder in sorted(os.listdir(src)):
        m = re.search(r'-v(\d+)(-|$)', folder)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, f), os.path.join(dst, folder, f)
            if not f.endswith('.xml'):
                shutil.copy(s, d)
                continue
            t = open(s, encoding='utf-8').read()
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<attr [^>]*name="android:[^>]*>',
                       lambda mm: re.sub(r'\s+format="[^"]*"', '', mm.group(0)), t)
            t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            t = re.sub(r'<item name="android:lStar">[^<]*</item>', '', t)
            t = re.sub(r'\s+android:lStar="[^"]*"', '', t)
            t = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%)</dimen>', r'<item name="\1" type="fraction">\2</item>', t)
            t = re.sub(r'@dimen/([\w.]+)', lambda mm: ('@fraction/' if mm.group(1) in fractions else '@dimen/') + mm.group(1), t)
            t = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', t)
            t = re.sub(r'@macro/([\w.]+)', lambda mm: macros[mm.group(1)], t)
            open(d, 'w', encoding='utf-8').write(t)


def collect_macros(res_dirs):
    """The macros of the libraries' values, and the names of their percent dimens."""
    macros, fractions = {}, set()
    for res in res_dirs:
        for folder in os.listdir(res):
            if folder.startswith('values'):
                for f in os.listdir(os.path.join(res, folder)):
                    t = open(os.path.join(res, folder, f), encoding='utf-8').read()
                    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t))
                    fractions.update(re.findall(r'<dimen name="([^"]+)">-?[\d.]+%</dimen>', t))
    for _ in range(5):  # a macro may name another one
        macros = {k: re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], v) for k, v in macros.items()}
    return macros, fractions


def main():
    for d in ('aar-unpacked', 'aar-res', 'aar-jars', 'generated-sources/r'):
        shutil.rmtree(os.path.join(T, d), ignore_errors=True)
        os.makedirs(os.path.join(T, d))
    main_aars = set(os.listdir(os.path.join(T, 'aar', 'main')))
    libs = []
    for f in sorted(os.listdir(os.path.join(T, 'aar', 'test'))):
        name = f[:-4]
        classes = os.path.join(T, 'classes' if f in main_aars else 'test-classes')
        os.makedirs(classes, exist_ok=True)
        out = unpack(os.path.join(T, 'aar', 'test', f), name, classes)
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
            libs.append((name, res, re.search(r'package="([^"]+)"', manifest).group(1)))
    macros, fractions = collect_macros([r for _, r, _ in libs])
    res_args, packages = [], []
    for name, res, package in libs:
        dst = os.path.join(T, 'aar-res', name)
        rewrite_res(res, dst, macros, fractions)
        res_args += ['-S', dst]
        if package not in packages and package != 'com.jalvator.express':
            packages.append(package)
    # aapt v1 cannot resolve an @id that a file names before the one that declares it
    app_res = os.path.join(ROOT, 'src', 'main', 'res')
    ids = set()
    for res in [app_res] + [os.path.join(T, 'aar-res', n) for n, _, _ in libs]:
        for base, _, files in os.walk(res):
            for f in files:
                if f.endswith('.xml'):
                    ids.update(re.findall(r'"@\+?id/([\w.]+)"', open(os.path.join(base, f), encoding='utf-8').read()))
    ids_dir = os.path.join(T, 'aar-res', 'zz-ids', 'values')
    os.makedirs(ids_dir)
    with open(os.path.join(ids_dir, 'ids.xml'), 'w') as out:
        out.write('<resources>\n%s</resources>\n' % ''.join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    res_args += ['-S', os.path.dirname(ids_dir)]
    lib_args = res_args + ['--extra-packages', ':'.join(packages)]
    with open(os.path.join(T, 'aapt-lib-args.txt'), 'w') as out:
        out.write('\n'.join(lib_args) + '\n')
    subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay',
                    '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'), '-I', FRAMEWORK,
                    '-S', app_res] + lib_args +
                   ['-J', os.path.join(T, 'generated-sources', 'r'), '-F', os.path.join(T, 'resources.ap_')],
                   check=True)


if __name__ == '__main__':
    main()
