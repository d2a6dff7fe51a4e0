#!/usr/bin/env python3
"""Writes core/src/gen/{types,ffi}.rs from the Kotlin binding (run cargo fmt after).

Records and enums come from the FfiConverterType*.kt files (wire order of their write()),
functions from UniffiLib.kt, their argument/return types from the Kotlin call sites, else
from the *Interface.kt files, else from SIGS below. A function gets a generated "not done
yet" body unless core/src/<module>.rs defines `pub fn <name>`.
Run from anywhere: python3 core/gen/ffi.py
"""
import os
import re

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
K = os.path.join(ROOT, "src/main/java/com/obrevik/pos/core")
OUT = os.path.join(ROOT, "core/src/gen")
SRC = os.path.join(ROOT, "core/src")

# Kotlin signatures for functions no Kotlin wrapper calls yet (from the app's callers).
SIGS = {
    "func_core_version": "(): String",
    "func_default_money_style": "(): MoneyStyle",
    "func_device_is_set_up": "(file: String): Boolean",
    "func_format_money": "(centavos: Long, style: MoneyStyle): String",
    "func_format_quantity": "(thousandths: Long, decimals: UByte): String",
    "func_free_password_check": "(password: String, repeatPassword: String): List<FieldError>",
    "func_free_start_check": "(shopName: String, owner: StandaloneOwner, password: String, repeatPassword: String, branchName: String, language: String): List<FieldError>",
    "func_free_tier_caps": "(): FreeCaps",
    "func_home_news": "(feed: String, limit: UInt): List<NewsPost>",
    "func_home_news_fallback": "(): NewsPost",
    "func_load_vat_exempt_list": "(json: String): Boolean",
    "func_parse_amount": "(text: String, scale: UByte): Long !MoneyException",
    "func_qr_code": "(text: String): QrMatrix !PosException",
    "func_special_id_label": "(code: String): String",
    "func_sync_code": "(typed: String): DeviceCode !PosException",
    "func_sync_pair_body": "(code: String, publicKey: String, keyStore: String, name: String, platform: String, appVersion: String): String",
    "func_sync_read_copy": "(status: UShort, body: String): CopyManifest !PosException",
    "func_sync_read_pair": "(status: UShort, body: String): Paired !PosException",
    "func_sync_read_signin": "(status: UShort, body: String): SignedInOnline !PosException",
    "func_sync_schema": "(): Long",
    "func_sync_signin_body": "(username: String, password: String): String",
    "func_sync_signing_text": "(method: String, uri: String, time: Long, body: String, person: String): String",
    "func_test_shop_machine": "(): BirMachine",
    "func_to_decimal": "(amount: Long, scale: UByte): String",
    "func_training_offers": "(files: List<String>): List<TrainingFile>",
    "func_vat_exempt_list_in_use": "(): VatExemptListInfo",
    "func_web_pass_page": "(page: String): String",
    "expensessession_screen": "(now: String): ExpensesScreen !PosException",
    "expensessession_list": "(query: ExpensesQuery, now: String): ExpensesList !PosException",
    "expensessession_form": "(expenseId: Long?, now: String): ExpenseForm !PosException",
    "expensessession_save": "(expenseId: Long?, fields: ExpenseFields, now: String): ExpenseSaved !PosException",
    "expensessession_delete": "(expenseIds: List<Long>, now: String): ExpensesDeleted !PosException",
    "expensessession_restore": "(expenseIds: List<Long>, now: String): ExpensesDeleted !PosException",
    "expensessession_suggest_suppliers": "(term: String): List<SupplierChoice> !PosException",
    "expensecategoriessession_screen": "(): ExpenseCategoriesScreen !PosException",
    "expensecategoriessession_list": "(query: ExpenseCategoriesQuery): ExpenseCategoriesList !PosException",
    "expensecategoriessession_form": "(categoryId: Long?): ExpenseCategoryForm !PosException",
    "expensecategoriessession_save": "(categoryId: Long?, fields: ExpenseCategoryFields): ExpenseCategorySaved !PosException",
    "expensecategoriessession_delete": "(categoryIds: List<Long>): ExpenseCategoriesDeleted !PosException",
    "activitylogsession_screen": "(now: String): ActivityLogScreen !PosException",
    "activitylogsession_list": "(query: ActivityLogQuery, now: String): ActivityLogList !PosException",
    "activitylogsession_export_csv": "(query: ActivityLogQuery, now: String): ActivityCsv !PosException",
    "reportssession_screen": "(): ReportsScreen !PosException",
    "reportssession_open": "(report: String, segments: List<String>, now: String): ReportPage !PosException",
    "reportssession_rows": "(query: ReportRowsQuery, now: String): ReportRows !PosException",
    "reportssession_lines": "(token: String, uid: String): ReportLines !PosException",
}

MONEY = {"format_money", "parse_amount", "to_decimal", "format_quantity", "default_money_style"}
PRIM = {"String": "String", "Long": "i64", "Int": "i32", "Short": "i16", "Byte": "i8",
        "ULong": "u64", "UInt": "u32", "UShort": "u16", "UByte": "u8", "Boolean": "bool",
        "Double": "f64", "Float": "f32", "ByteArray": "Vec<u8>", "Unit": "()"}
FFI = {"Long": "i64", "Int": "i32", "Short": "i16", "Byte": "i8", "Double": "f64",
       "Float": "f32", "Unit": "()", "RustBuffer.ByValue": "RustBuffer",
       "ForeignBytes.ByValue": "ForeignBytes"}
ERRS = {"PosError": "PosException", "MoneyError": "MoneyException"}
KW = set("as break const continue crate else enum extern false fn for if impl in let loop match "
         "mod move mut pub ref return self static struct super trait true type unsafe use where "
         "while async await dyn abstract become box do final macro override priv typeof unsized "
         "virtual yield try".split())


def read(p):
    with open(p, encoding="utf-8") as f:
        return f.read()


def strip(s):
    s = re.sub(r"/\*.*?\*/", "", s, flags=re.S)
    return re.sub(r"(?m)^\s*//.*$|\s//[^\n\"]*$", "", s)


def snake(n):
    s = re.sub(r"(?<=[a-z0-9])([A-Z])", r"_\1", n).lower()
    return "r#" + s if s in KW else s


def camel_up(n):
    return "".join(w.capitalize() for w in n.lower().split("_")) if n.isupper() or "_" in n else n


def conv(c):
    """Rust type of a converter name (the part after FfiConverter)."""
    for pre, wrap in (("Optional", "Option<%s>"), ("Sequence", "Vec<%s>")):
        if c.startswith(pre):
            return wrap % conv(c[len(pre):])
    if c.startswith("Type"):
        n = c[4:]
        return ERRS.get(n, n)
    return PRIM[c]


def ktype(t):
    """Rust type of a Kotlin type."""
    t = t.strip().replace("kotlin.", "").replace("collections.", "")
    if t.endswith("?"):
        return "Option<%s>" % ktype(t[:-1])
    m = re.match(r"List<(.*)>$", t)
    if m:
        return "Vec<%s>" % ktype(m.group(1))
    return PRIM.get(t, t)


def types():
    recs, enums, objs, known = [], [], [], set()
    for f in sorted(os.listdir(K)):
        m = re.match(r"FfiConverterType(\w+)\.kt$", f)
        if not m:
            continue
        name = ERRS.get(m.group(1), m.group(1))
        s = strip(read(os.path.join(K, f)))
        if re.search(r"FfiConverter<\w+,\s*(Long|Handle)>|fun lift\(value: (Long|Handle)\)", s):
            objs.append(name)
            continue
        known.add(name)
        w = s[s.index("fun write"):]
        if ".values()[" in s or ".entries[" in s:
            body = strip(read(os.path.join(K, name + ".kt")))
            vals = re.search(r"enum class \w+\s*(?:\([^)]*\))?\s*\{(.*?)(;|\})", body, re.S).group(1)
            vs = [re.match(r"\s*(\w+)", v).group(1) for v in vals.split(",") if v.strip()]
            enums.append((name, [(camel_up(v), []) for v in vs]))
        elif re.search(r"putInt\(\d+\)", w):
            vs = []
            for part in re.split(r"\bis\s+\w+\.", w)[1:]:
                vn = re.match(r"(\w+)", part).group(1)
                tag = int(re.search(r"putInt\((\d+)\)", part).group(1))
                fs = re.findall(r"FfiConverter(\w+)\.write\(\s*value\.`?(\w+)`?", part)
                vs.append((tag, vn, fs))
            vs.sort()
            assert [v[0] for v in vs] == list(range(1, len(vs) + 1)), name
            enums.append((name, [(vn, fs) for _, vn, fs in vs]))
        else:
            fs = re.findall(r"FfiConverter(\w+)\.write\(\s*value\.`?(\w+)`?", w)
            recs.append((name, fs))
    return recs, enums, objs, known


def data_class(w):
    """A record that has a Kotlin data class but no converter: constructor order."""
    p = os.path.join(K, w + ".kt")
    m = re.search(r"data class \w+\s*\((.*?)\)\s*\{", strip(read(p)), re.S) if os.path.exists(p) else None
    if not m:
        return ["pub type %s = crate::ffi::Raw;" % w]
    fs = re.findall(r"va[rl]\s+`?(\w+)`?\s*:\s*([\w<>?.]+)", m.group(1))
    out = ["#[derive(Serialize, Deserialize, Debug, Clone, PartialEq)]", "pub struct %s {" % w]
    return out + ["    pub %s: %s," % (snake(f), ktype(t)) for f, t in fs] + ["}"]


def externs(path):
    s = strip(read(path))
    out = []
    for m in re.finditer(r"external fun (\w+)\((.*?)\)\s*:\s*([\w.]+)", s, re.S):
        ps = re.findall(r"`?(\w+)`?\s*:\s*([\w.]+)", m.group(2))
        out.append((m.group(1), ps, m.group(3)))
    return out


def call_sites():
    sites = {}
    for f in os.listdir(K):
        if not f.endswith(".kt") or f.startswith("UniffiLib") or f.startswith("Integrity"):
            continue
        s = strip(read(os.path.join(K, f)))
        funs = [m.start() for m in re.finditer(r"\bfun\s", s)] + [len(s)]
        for m in re.finditer(r"UniffiLib\.uniffi_rpos_core_fn_(\w+)\(", s):
            a = max(x for x in funs if x < m.start())
            b = min(x for x in funs if x > m.start())
            span = s[a:b]
            if "_fn_clone_" in m.group(0) or "_fn_free_" in m.group(0):
                continue
            lowers = re.findall(r"FfiConverter(\w+)\.lower\(", span)
            lift = re.findall(r"FfiConverter(\w+)\.lift\(", span)
            e = re.search(r"\b(PosException|MoneyException)\b(?!::class)", span)
            err = e.group(1) if e else None
            sites[m.group(1)] = ([conv(c) for c in lowers], conv(lift[0]) if lift else "()", err)
    return sites


def interfaces(objs):
    out = {}
    for o in objs:
        p = os.path.join(K, o + "Interface.kt")
        if not os.path.exists(p):
            continue
        s = strip(read(p))
        for m in re.finditer(r"(@Throws\(\w+::class\)\s*)?fun\s+`?(\w+)`?\((.*?)\)\s*(?::\s*([\w<>?., ]+?))?\s*$",
                             s, re.M | re.S):
            ps = [ktype(t) for _, t in re.findall(r"`?(\w+)`?\s*:\s*([\w<>?., ]+?)(?:,|$)", m.group(3))]
            out[o.lower() + "_" + snake(m.group(2)).replace("r#", "")] = (
                ps, ktype(m.group(4) or "Unit"), "PosException" if m.group(1) else None)
    return out


def sig(s):
    m = re.match(r"\((.*)\):\s*([^!]+?)\s*(?:!(\w+))?$", s)
    ps = [ktype(t) for t in re.findall(r"\w+\s*:\s*([\w<>?]+)", m.group(1))]
    return ps, ktype(m.group(2)), m.group(3)


def module(cls):
    return snake(cls[:-7] if cls.endswith("Session") else cls).replace("r#", "")


def defined(mod):
    p = os.path.join(SRC, mod + ".rs")
    return set(re.findall(r"pub fn (\w+)", read(p))) if os.path.exists(p) else set()


def main():
    recs, enums, objs, known = types()
    lines = ["// Generated by core/gen/ffi.py from the Kotlin binding. Do not edit.",
             "use serde::{Deserialize, Serialize};", ""]
    d = "#[derive(Serialize, Deserialize, Debug, Clone, PartialEq)]"
    for n, fs in recs:
        lines.append(d)
        lines.append("pub struct %s {" % n)
        lines += ["    pub %s: %s," % (snake(f), conv(c)) for c, f in fs]
        lines.append("}")
    for n, vs in enums:
        lines.append(d)
        lines.append("pub enum %s {" % n)
        for vn, fs in vs:
            if fs:
                lines.append("    %s { %s }," % (vn, ", ".join("%s: %s" % (snake(f), conv(c)) for c, f in fs)))
            else:
                lines.append("    %s," % vn)
        lines.append("}")
    used = set()
    for n, fs in recs:
        used |= set(re.findall(r"\w+", " ".join(conv(c) for c, _ in fs)))

    ext = externs(os.path.join(K, "UniffiLib.kt"))
    classes = sorted((n[len("uniffi_rpos_core_fn_clone_"):] for n, _, _ in ext
                      if n.startswith("uniffi_rpos_core_fn_clone_")), key=len, reverse=True)
    cname = {o.lower(): o for o in objs}
    for c in classes:
        cname.setdefault(c, c.capitalize())
    sites, ifs = call_sites(), interfaces(list(cname.values()))
    fl = ["// Generated by core/gen/ffi.py from the Kotlin binding. Do not edit.",
          "#![allow(unused_imports, clippy::all)]", "use crate::ffi::*;", "use crate::gen::types::*;",
          "use crate::*;", "use std::sync::Arc;", ""]
    fl.append("objects!(%s);" % ", ".join("%s %s" % (cname[c], n) for c in sorted(classes)
                                            for n in ["uniffi_rpos_core_fn_clone_" + c + " uniffi_rpos_core_fn_free_" + c]))
    missing = []
    stubs = {}
    for n, ps, ret in ext:
        if not n.startswith("uniffi_rpos_core_fn_") or "_fn_clone_" in n or "_fn_free_" in n:
            continue
        key = n[len("uniffi_rpos_core_fn_"):]
        kind, rest = key.split("_", 1)
        cls = None
        if kind in ("method", "constructor"):
            cls = next(c for c in classes if rest.startswith(c + "_"))
            fname = rest[len(cls) + 1:]
            mod = module(cname[cls])
        else:
            fname = rest
            mod = "sync" if rest.startswith("sync_") else "money" if rest in MONEY else "funcs"
        args = [p for p in ps if p[0] != "uniffi_out_err"]
        if kind == "method":
            args = args[1:]
        k2 = cls + "_" + fname if cls else "func_" + fname
        if key in sites:
            sem = sites[key]
        elif k2 in SIGS:
            sem = sig(SIGS[k2])
        elif k2 in ifs:
            sem = ifs[k2]
        else:
            missing.append(key)
            continue
        sp, sr, err = sem
        if kind == "constructor":
            sr = cname[cls]
        if len(sp) != len(args):
            missing.append(key + " (arg count)")
            continue
        for t in sp + [sr]:
            for w in re.findall(r"[A-Z]\w+", t):
                if w not in known and w not in cname.values() and w not in ("Vec", "Option", "String"):
                    known.add(w)
                    lines += data_class(w)
        if sr in cname.values() and kind != "constructor":
            pass
        argl = ", ".join("%s: %s" % (snake(a), "Arc<%s>" % t if t in cname.values() else t)
                         for (a, _), t in zip(args, sp))
        done = fname in defined(mod)
        target = "{%s::%s}" % (mod, fname) if done else '{nd "%s"}' % mod
        if not done:
            stubs.setdefault(mod, []).append(fname)
        recv = "%s: %s; " % ("obj", cname[cls]) if kind == "method" else ""
        fl.append("ex!(%s, %s, %s; %s(%s) -> %s);" % (
            n, err or "_", target, recv, argl, sr))
    fl.append("")
    for n in [n for n, _, _ in externs(os.path.join(K, "IntegrityCheckingUniffiLib.kt"))
              if n.startswith("uniffi_rpos_core_checksum_")]:
        fl.append('ck!(%s, "%s");' % (n, n[len("uniffi_rpos_core_checksum_"):]))
    wired = [n for n, _ in recs] + [n for n, _ in enums] + re.findall(r"(?m)^pub struct (\w+) \{", "\n".join(lines))
    lines.append("crate::wire_types!(%s);" % ", ".join(sorted(set(wired))))
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, "types.rs"), "w") as f:
        f.write("\n".join(lines) + "\n")
    with open(os.path.join(OUT, "ffi.rs"), "w") as f:
        f.write("\n".join(fl) + "\n")
    for k in missing:
        print("NO SIGNATURE:", k)
    for m, fs in sorted(stubs.items()):
        print("not done %s: %d" % (m, len(fs)))


if __name__ == "__main__":
    main()
