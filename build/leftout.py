#!/usr/bin/env python3
"""Developer tool: compiles, and moves every file of src/main/java that fails into the pom's
left-out list; repeats until the build compiles; then writes the README's list with each file's
first error. Usage: python3 build/leftout.py [--reset]"""
import re
import subprocess
import sys

POM = 'pom.xml'
BEGIN, END = '<!--LEFT-OUT-BEGIN-->', '<!--LEFT-OUT-END-->'
ERR = re.compile(r'(?:^e: |^\[ERROR\] )(?:file://)?\S*?/build-src/(\S+?\.(?:kt|java))\S*\s*(.*)')
README_HEAD = '## Left out of the build'
reasons = {}


def read_list():
    s = open(POM).read()
    body = s[s.index(BEGIN) + len(BEGIN):s.index(END)]
    return s, re.findall(r'<exclude>(.*?)</exclude>', body)


def write_list(files):
    s, _ = read_list()
    indent = '\n                    '
    body = ''.join(indent + '<exclude>%s</exclude>' % f for f in sorted(set(files))) + indent
    s = s[:s.index(BEGIN) + len(BEGIN)] + body + s[s.index(END):]
    open(POM, 'w').write(s)


def write_readme(listed):
    text = open('README.md').read()
    start = text.index(README_HEAD)
    end = text.find('\n## ', start + 1)
    keep = text[start:].split('\n\n')[1] if '\n\n' in text[start:] else ''
    lines = [README_HEAD, '', keep, '']
    old = dict(re.findall(r'^- `([^`]+)`: (.*)$', text[start:end if end > 0 else len(text)], re.M))
    lines += ['- `%s`: %s' % (f, reasons.get(f) or old.get(f, '')) for f in listed]
    text = text[:start] + '\n'.join(lines) + '\n' + (text[end:] if end > 0 else '')
    open('README.md', 'w').write(text)


def main():
    _, listed = read_list()
    if '--reset' in sys.argv:
        listed = []
        write_list(listed)
    for round_ in range(40):
        subprocess.run(['rm', '-rf', 'target/build-src', 'target/classes/com/aldenix', 'target/kotlin-ic'])
        r = subprocess.run(['mvn', '-o', '-B', 'compile'], capture_output=True, text=True)
        if r.returncode == 0:
            print('compiles; %d files left out' % len(listed))
            write_readme(listed)
            return
        failed = set()
        for line in r.stdout.splitlines():
            m = ERR.search(line)
            if m:
                name = m.group(1).replace('$', '?')  # Maven reads '$' in the pom as its own
                failed.add(name)
                reasons.setdefault(name, m.group(2).strip())
        failed = {f for f in failed if not f.startswith(('com/google/', 'com/facebook/fresco/zoomable', 'io/', 'androidx/', 'com/otaliastudios', 'com/leocardz', 'com/omega_r'))}
        if not failed:
            print(r.stdout[-5000:])
            sys.exit('build fails for another reason')
        listed = sorted(set(listed) | failed)
        write_list(listed)
        print('round %d: +%d, %d left out' % (round_, len(failed), len(listed)), flush=True)


if __name__ == '__main__':
    main()
