#!/usr/bin/env python3
"""Android step of the Maven build (run by exec-maven-plugin at generate-sources).

usage: android_build.py BASEDIR TARGETDIR FRAMEWORK_APK

1. unpacks the AARs that maven-dependency-plugin copied (target/aar/main, target/aar/all);
2. rewrites each library's res/ so that Debian's aapt 1 accepts it (normres.py);
3. copies src/main/res and adds values/public.xml made from the hand-written R.java, so that the
   generated ids keep the first commit's values;
4. runs aapt package: the resource apk (with the assets) and one R.java per package;
5. checks that every id of the hand-written R.java came out with the same value;
6. unpacks the AARs' classes into target/classes (test-only AARs into target/test-classes);
7. writes com/android/tools/test_config.properties for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile

base, target, framework = sys.argv[1:4]
here = os.path.dirname(os.path.abspath(__file__))
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
assets = os.path.join(base, 'src', 'main', 'assets')
hand_r = os.path.join(base, 'src', 'main', 'java', 'com', 'prilara', 'app', 'R.java')
gen = os.path.join(target, 'generated-sources', 'aapt')
norm_root = os.path.join(target, 'aar-res')
app_res = os.path.join(target, 'app-res')
for d in (gen, norm_root, app_res):
    shutil.rmtree(d, ignore_errors=True)
os.makedirs(gen)
os.makedirs(norm_root)


def unpack_all(src_dir, dest_dir):
    shutil.rmtree(dest_dir, ignore_errors=True)
    os.makedirs(dest_dir)
    if os.path.isdir(src_dir):
        for f in os.listdir(src_dir):
            if f.endswith('.aar'):
                zipfile.ZipFile(os.path.join(src_dir, f)).extractall(os.path.join(dest_dir, f[:-4]))
    return dest_dir


main_aars = unpack_all(os.path.join(target, 'aar', 'main'), os.path.join(target, 'aar', 'main-x'))
all_aars = unpack_all(os.path.join(target, 'aar', 'all'), os.path.join(target, 'aar', 'all-x'))

# Library resources go in the order of the pom's <dependency> entries (dependents before
# dependencies): with several -S the left-most wins.
pom = open(os.path.join(base, 'pom.xml'), encoding='utf-8').read()
order = re.findall(r'<artifactId>([^<]+)</artifactId><version>[^<]+</version><type>aar</type>', pom)
names = sorted(os.listdir(main_aars), key=lambda n: (order.index(n) if n in order else 10 ** 6, n))
sargs, pkgs = [], []
for n in names:
    d = os.path.join(main_aars, n)
    mf = os.path.join(d, 'AndroidManifest.xml')
    if os.path.exists(mf):
        m = re.search(r'package="([^"]+)"', open(mf, encoding='utf-8').read())
        if m and m.group(1) not in pkgs and m.group(1) != 'com.prilara.app':
            pkgs.append(m.group(1))
    r = os.path.join(d, 'res')
    if os.path.isdir(r) and os.listdir(r):
        out = os.path.join(norm_root, n)
        subprocess.check_call([sys.executable, os.path.join(here, 'normres.py'), r, out,
                               '--max-api', '29', '--macros', '--lstar'])
        sargs += ['-S', out]

# The app's resources plus public.xml from the hand-written R.java.
shutil.copytree(os.path.join(base, 'src', 'main', 'res'), app_res)
src = open(hand_r, encoding='utf-8').read()
entries = []
for m in re.finditer(r'public static final class (\w+) \{(.*?)private \1\(\)', src, re.S):
    for n, v in re.findall(r'(\w+)=(0x[0-9a-fA-F]+)', m.group(2)):
        entries.append((m.group(1), n, v))


def res_name(t, n):
    return n.replace('_', '.') if t == 'style' else n


os.makedirs(os.path.join(app_res, 'values'), exist_ok=True)
with open(os.path.join(app_res, 'values', 'public.xml'), 'w', encoding='utf-8') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n, v in entries:
        # aapt 1 has no res/navigation: the graph lives in res/xml, and R.navigation is unused.
        if t != 'navigation':
            o.write(f'  <public type="{t}" name="{res_name(t, n)}" id="{v}"/>\n')
    o.write('</resources>\n')

ap = os.path.join(target, 'resources.ap_')
os.makedirs(assets, exist_ok=True)
cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', manifest, '-S', app_res] + sargs + [
    '-A', assets, '-I', framework, '-F', ap, '-m', '-J', gen, '--extra-packages', ':'.join(pkgs)]
open(os.path.join(target, 'aapt-command.txt'), 'w').write(' '.join(cmd) + '\n')
subprocess.check_call(cmd)

# aapt silently drops a <public> entry that has no resource: every id must come out as written.
made = open(os.path.join(gen, 'com', 'prilara', 'app', 'R.java'), encoding='utf-8').read()
got = {}
for m in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', made, re.S):
    for n, v in re.findall(r'public static final int (\w+)=(0x[0-9a-fA-F]+);', m.group(2)):
        got[(m.group(1), n)] = v
bad = [f'R.{t}.{n}={v} -> {got.get((t, n))}' for t, n, v in entries
       if t != 'navigation' and got.get((t, n), '').lower() != v.lower()]
if bad:
    sys.exit('resource ids differ from R.java (' + str(len(bad)) + '):\n  ' + '\n  '.join(bad[:200]))

# The compiler excludes the hand-written com/prilara/app/R.java in every source root, so the
# generated one moves to a folder of its own (javac does not need a package's folder).
os.makedirs(os.path.join(gen, 'app-r'))
os.replace(os.path.join(gen, 'com', 'prilara', 'app', 'R.java'), os.path.join(gen, 'app-r', 'R.java'))


def explode(aar_dir, dest):
    for root, _, files in os.walk(aar_dir):
        for f in files:
            if f.endswith('.jar'):
                with zipfile.ZipFile(os.path.join(root, f)) as z:
                    for e in z.namelist():
                        if e.endswith('.class') and not e.startswith('META-INF/'):
                            z.extract(e, dest)


# Main AAR classes into target/classes (compile and test class paths), test-only ones into
# target/test-classes.
classes = os.path.join(target, 'classes')
os.makedirs(classes, exist_ok=True)
for n in names:
    explode(os.path.join(main_aars, n), classes)
test_cls = os.path.join(target, 'test-classes')
os.makedirs(test_cls, exist_ok=True)
for n in os.listdir(all_aars):
    if n not in names:
        explode(os.path.join(all_aars, n), test_cls)

tc = os.path.join(target, 'generated-test-resources', 'aapt', 'com', 'android', 'tools')
os.makedirs(tc, exist_ok=True)
with open(os.path.join(tc, 'test_config.properties'), 'w') as o:
    o.write(f'android_merged_manifest={manifest}\nandroid_resource_apk={ap}\n'
            'android_custom_package=com.prilara.app\n')
print('aapt ok:', len(sargs) // 2, 'library res dirs,', len(pkgs), 'R packages,', len(entries), 'app ids')
