#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml and public.xml so that aapt gives every resource in res/ the id that the
first commit's R.java names (aapt's own R.java is never compiled). Run it after adding or removing a resource."""
import os, re, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(top, 'src/main/res')
rjava = open(os.path.join(top, 'src/main/java/emp/promotorapp/framework/R.java'), encoding='utf-8').read()
ids = {}
for block in re.finditer(r'static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
	for m in re.finditer(r'int (\w+) = (-?\d+);', block.group(2)):
		ids.setdefault(block.group(1), {})[m.group(1)] = int(m.group(2))

have, used_ids = set(), set()
values_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'string-array': 'array',
	'integer-array': 'array', 'array': 'array', 'bool': 'bool', 'integer': 'integer'}
for d in sorted(os.listdir(res)):
	kind = d.split('-')[0]
	for f in sorted(os.listdir(os.path.join(res, d))):
		if kind != 'values':
			have.add((kind, f.split('.')[0]))
		if not f.endswith('.xml'):
			continue
		text = open(os.path.join(res, d, f), encoding='utf-8').read()
		used_ids.update(re.findall(r'@\+?id/(\w+)', text))
		if kind == 'values' and f not in ('ids.xml', 'public.xml'):
			for m in re.finditer(r'<(string-array|integer-array|array|string|color|dimen|style|bool|integer)\s+name="([\w.]+)"', text):
				have.add((values_tags[m.group(1)], m.group(2).replace('.', '_')))
			for m in re.finditer(r'<item\s+type="(\w+)"\s+name="(\w+)"|<item\s+name="(\w+)"\s+type="(\w+)"', text):
				have.add((m.group(1) or m.group(4), m.group(2) or m.group(3)))
have.update(('id', i) for i in used_ids)

bad = sorted(f'{t}/{n}' for t, n in have if n not in ids.get(t, {}))
if bad:
	sys.exit('not in R.java: ' + ' '.join(bad))
with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for i in sorted(used_ids):
		out.write(f'\t<item type="id" name="{i}"/>\n')
	out.write('</resources>\n')
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for t, n in sorted(have, key=lambda x: ids[x[0]][x[1]]):
		name = n
		if t == 'style':
			name = next((m for m in re.findall(r'name="([\w.]+)"', ''.join(open(os.path.join(res, 'values', f), encoding='utf-8').read() for f in os.listdir(os.path.join(res, 'values')))) if m.replace('.', '_') == n), n)
		out.write(f'\t<public type="{t}" name="{name}" id="0x{ids[t][n] & 0xffffffff:08x}"/>\n')
	out.write('</resources>\n')
