#!/usr/bin/env python3
"""Dev tool: finds which first-commit Java files compile, iterating javac to a fixpoint,
and writes tools/excludes.txt. Run from the repo root: python3 tools/excludes.py
Kotlin files stay listed until their line is removed by hand and `mvn -B test` passes; the
built Kotlin classes (the compile's output in target/classes) are on javac's class path.
"""
import os, re, subprocess, sys, tempfile
root = os.getcwd()
subprocess.run("mvn -B -q compile >/dev/null && mvn -B -q dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=/tmp/cp-main.txt >/dev/null", shell=True, cwd=root, check=True)
cp = open('/tmp/cp-main.txt').read().strip()
# AAR classes: tools/android-res.sh unpacks them into target/aar-classes/main
cp = ':'.join([p for p in cp.split(':') if not p.endswith('.aar')] + [root + '/target/aar-classes/main'])
src = os.path.join(root, 'src/main/java')
allfiles = sorted(os.path.relpath(os.path.join(d, f), src) for d, _, fs in os.walk(src) for f in fs if f.endswith('.java'))
kt = sorted(os.path.relpath(os.path.join(d, f), src) for d, _, fs in os.walk(src) for f in fs if f.endswith('.kt'))
extra = []
for d in ['stubs', 'target/generated-sources/r']:
    for dp, _, fs in os.walk(os.path.join(root, d)):
        extra += [os.path.join(dp, f) for f in fs if f.endswith('.java')]
# The compile's classes that no Java source declares (Kotlin's, the AARs'), for javac's class path.
tops = set()
for f in [os.path.join(src, a) for a in allfiles] + extra:
    m = re.search(r'^\s*package\s+([\w.]+)', open(f, encoding='utf-8', errors='replace').read(), re.M)
    tops.add((m.group(1).replace('.', '/') + '/' if m else '') + os.path.basename(f)[:-5])
ktclasses = tempfile.mkdtemp()
classes = os.path.join(root, 'target/classes')
for dp, _, fs in os.walk(classes):
    for f in fs:
        rel = os.path.relpath(os.path.join(dp, f), classes)
        top = f.split('$')[0].split('.class')[0]
        if f.endswith('.class') and os.path.join(os.path.dirname(rel), top) not in tops:
            os.makedirs(os.path.join(ktclasses, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.join(dp, f), os.path.join(ktclasses, rel))
cp += ':' + ktclasses
MARK = '# Kept out as duplicates or uncalled (README): listed even when they compile.'
lines = [l.rstrip('\n') for l in open('tools/excludes.txt')]
keep = sorted(l.strip() for l in lines[lines.index(MARK) + 1:] if l.strip() and not l.startswith('#')) if MARK in lines else []
excl = set(keep)
cur = [l.strip() for l in lines if l.strip() and not l.startswith('#')]
ktall = len(kt)
kt = [k for k in kt if k in cur]  # Kotlin files join by hand: remove their line and run mvn
errpat = re.compile(r'^(/[^:]+\.java):\d+: error:', re.M)
while True:
    inc = [f for f in allfiles if f not in excl]
    with tempfile.NamedTemporaryFile('w', delete=False) as fl:
        fl.write('\n'.join(os.path.join(src, f) for f in inc) + '\n' + '\n'.join(extra))
    out = tempfile.mkdtemp()
    r = subprocess.run(['javac', '-d', out, '-cp', cp, '-sourcepath', '', '-proc:none', '-nowarn', '-encoding', 'UTF-8',
                        '-XDshould-stop.ifError=FLOW', '-Xmaxerrs', '1000000', '@' + fl.name], capture_output=True, text=True)
    bad = set()
    for m in errpat.finditer(r.stderr):
        p = m.group(1)
        if p.startswith(src + '/'):
            bad.add(os.path.relpath(p, src))
        else:
            print('error outside src:', p, file=sys.stderr)
    print(f'{len(inc)} included, {len(bad)} with errors', file=sys.stderr)
    if not bad:
        if r.returncode != 0:
            print(r.stderr[-3000:], file=sys.stderr); sys.exit(1)
        break
    excl |= bad
with open('tools/excludes.txt', 'w') as f:
    f.write('# First-commit files kept out of the build (paths under src/main/java): not yet compiling.\n')
    f.write('# A file joins the build when its line goes and the build passes.\n')
    for e in sorted(excl - set(keep)) + kt:
        f.write(e + '\n')
    f.write(MARK + '\n')
    for e in keep:
        f.write(e + '\n')
first = subprocess.run("git rev-list --max-parents=0 HEAD | tail -1", shell=True, capture_output=True, text=True).stdout.strip()
firstfiles = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only', first, 'src/main/java/'], capture_output=True, text=True).stdout.split())
firstfiles = {os.path.relpath(f, 'src/main/java') for f in firstfiles if f.endswith(('.java', '.kt'))}
out = len(firstfiles & (excl | set(kt)))
print(f'{len(firstfiles) - out} of {len(firstfiles)} first-commit files in the build', file=sys.stderr)
