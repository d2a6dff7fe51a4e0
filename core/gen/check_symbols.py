#!/usr/bin/env python3
"""Checks that librpos_core.so exports every `external fun` of the Kotlin binding."""
import os
import re
import subprocess
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
K = os.path.join(ROOT, "src/main/java/com/obrevik/pos/core")
LIB = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "core/target/release/librpos_core.so")
want = set()
for f in ("UniffiLib.kt", "IntegrityCheckingUniffiLib.kt"):
    want |= set(re.findall(r"external fun (\w+)\(", open(os.path.join(K, f)).read()))
out = subprocess.run(["nm", "-D", "--defined-only", LIB], capture_output=True, text=True, check=True).stdout
have = {l.split()[-1] for l in out.splitlines() if " T " in l}
missing = sorted(want - have)
print("%d wanted, %d exported, %d missing" % (len(want), len(want & have), len(missing)))
for m in missing:
    print("MISSING", m)
sys.exit(1 if missing else 0)
