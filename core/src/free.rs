//! The free plan: its caps, the shop's usage against them, the checks that hold them, its export.
use crate::db::{self, err};
use crate::*;
use rusqlite::{types::ValueRef, Connection};
use sha2::{Digest, Sha256};

pub const CAPS: FreeCaps = FreeCaps {
    items: 300,
    sales_per_month: 1000,
    people: 3,
    report_days: 30,
};

/// The limits a free shop can reach, each with what counts toward it.
const COUNTS: [(&str, &str); 3] = [
    ("items", "SELECT count(*) FROM items WHERE deleted = 0"),
    (
        "sales",
        "SELECT count(*) FROM sales WHERE status = 0 AND substr(sale_time, 1, 7) = strftime('%Y-%m', ?1)",
    ),
    (
        "people",
        "SELECT count(*) FROM people WHERE deleted = 0 AND role <> 'support'",
    ),
];

fn cap(limit: &str) -> i64 {
    match limit {
        "items" => CAPS.items,
        "sales" => CAPS.sales_per_month,
        _ => CAPS.people,
    }
}

pub fn is_free(c: &Connection) -> R<bool> {
    Ok(db::get(c, "meta", "edition")?.as_deref() == Some("free"))
}

fn used(c: &Connection, limit: &str, now: &str) -> R<i64> {
    let sql = COUNTS.iter().find(|l| l.0 == limit).expect("limit").1;
    let args: &[&dyn rusqlite::ToSql] = if sql.contains("?1") { &[&now] } else { &[] };
    c.query_row(sql, args, |r| r.get(0)).map_err(err)
}

fn reached_key(limit: &str) -> String {
    format!("free_limit_{limit}_reached")
}

/// Refuses one more item, sale (this month) or person once a free shop holds its cap;
/// paid shops pass. Call it inside the write that adds the row.
pub fn room_for(c: &Connection, limit: &str, now: &str) -> R<()> {
    if is_free(c)? && used(c, limit, now)? >= cap(limit) {
        return Err(PosException::Forbidden {
            key: reached_key(limit),
        });
    }
    Ok(())
}

pub fn limits(s: &Shop, now: &str) -> R<Limits> {
    s.db(|c| {
        let free = is_free(c)?;
        let max = |l: &str| if free { cap(l) } else { 0 };
        let (items, sales, people) = (
            used(c, "items", now)?,
            used(c, "sales", now)?,
            used(c, "people", now)?,
        );
        let reached: Vec<String> = [("items", items), ("sales", sales), ("people", people)]
            .iter()
            .filter(|(l, n)| free && *n >= cap(l))
            .map(|(l, _)| l.to_string())
            .collect();
        let days = if free { CAPS.report_days } else { 0 };
        let (month, resets, from): (String, String, String) = c
            .query_row(
                "SELECT strftime('%Y-%m', ?1), date(?1, 'start of month', '+1 month'), date(?1, ?2)",
                rusqlite::params![now, format!("-{} days", (days - 1).max(0))],
                |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?)),
            )
            .map_err(err)?;
        Ok(Limits {
            edition: db::get(c, "meta", "edition")?.unwrap_or_else(|| "full".into()),
            items_used: items,
            items_max: max("items"),
            sales_this_month: sales,
            sales_max: max("sales"),
            month,
            month_resets_on: resets,
            people_used: people,
            people_max: max("people"),
            report_days: days,
            reports_from: if free { from } else { String::new() },
            basic_only: free,
            notices: reached
                .iter()
                .map(|l| LimitNotice {
                    limit: l.clone(),
                    key: reached_key(l),
                    args: vec![cap(l).to_string()],
                })
                .collect(),
            upgrade: (!reached.is_empty()).then(|| FreeUpgrade {
                title_key: "free_upgrade_title".into(),
                body_key: "free_upgrade_body".into(),
                contact_key: "free_upgrade_contact".into(),
                site: "https://obrevik.com/pos".into(),
            }),
            reached,
        })
    })
}

fn hex(b: &[u8]) -> String {
    Sha256::digest(b)
        .iter()
        .map(|x| format!("{x:02x}"))
        .collect()
}

fn json(v: ValueRef) -> serde_json::Value {
    match v {
        ValueRef::Null => serde_json::Value::Null,
        ValueRef::Integer(i) => i.into(),
        ValueRef::Real(f) => f.into(),
        ValueRef::Text(t) => String::from_utf8_lossy(t).into(),
        ValueRef::Blob(b) => hex(b).into(),
    }
}

/// Every table of the shop, each cut into chunks of at most `chunk_rows` rows (a JSON array of
/// row objects), each chunk with its sha256; the manifest lists them and carries the whole's sha256.
pub fn export(s: &Shop, now: &str, chunk_rows: u32) -> R<FreeExport> {
    if !s.may("config")? {
        return Err(PosException::NoPermission {
            module: "config".into(),
            can_grant_self: false,
        });
    }
    let per = chunk_rows.max(1) as usize;
    s.db(|c| {
        let uid = match db::get(c, "meta", "shop_uid")? {
            Some(u) => u,
            None => {
                let u = hex(format!("{}{now}{}", s.file, rand::random::<u64>()).as_bytes())[..32]
                    .to_string();
                db::set(c, "meta", "shop_uid", &u)?;
                u
            }
        };
        let names: Vec<String> = {
            let mut st = c
                .prepare("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' ORDER BY name")
                .map_err(err)?;
            let v = st.query_map([], |r| r.get(0)).map_err(err)?;
            v.collect::<Result<_, _>>().map_err(err)?
        };
        let (mut tables, mut chunks) = (Vec::new(), Vec::<FreeExportChunk>::new());
        for name in names {
            let mut st = c
                .prepare(&format!("SELECT * FROM \"{name}\" ORDER BY rowid"))
                .or_else(|_| c.prepare(&format!("SELECT * FROM \"{name}\"")))
                .map_err(err)?;
            let cols: Vec<String> = st.column_names().iter().map(|n| n.to_string()).collect();
            let mut q = st.query([]).map_err(err)?;
            let mut rows = Vec::new();
            while let Some(r) = q.next().map_err(err)? {
                let mut o = serde_json::Map::new();
                for (i, col) in cols.iter().enumerate() {
                    o.insert(col.clone(), json(r.get_ref(i).map_err(err)?));
                }
                rows.push(serde_json::Value::Object(o));
            }
            let mut seqs = Vec::new();
            for part in rows.chunks(per) {
                let body = serde_json::to_string(part).expect("rows json");
                seqs.push(chunks.len() as i64 + 1);
                chunks.push(FreeExportChunk {
                    seq: chunks.len() as i64 + 1,
                    table: name.clone(),
                    rows: part.len() as i64,
                    sha256: hex(body.as_bytes()),
                    body,
                });
            }
            tables.push(FreeExportTable {
                name,
                rows: rows.len() as i64,
                chunks: seqs,
            });
        }
        let format = "rpos-free-export/1".to_string();
        let manifest = serde_json::json!({
            "format": format, "shop_uid": uid, "exported_at": now,
            "tables": tables.iter().map(|t| serde_json::json!({"name": t.name, "rows": t.rows, "chunks": t.chunks})).collect::<Vec<_>>(),
            "chunks": chunks.iter().map(|k| serde_json::json!({"seq": k.seq, "table": k.table, "rows": k.rows, "sha256": k.sha256})).collect::<Vec<_>>(),
        })
        .to_string();
        Ok(FreeExport {
            format,
            shop_uid: uid,
            sha256: hex(manifest.as_bytes()),
            manifest,
            rows: tables.iter().map(|t| t.rows).sum(),
            tables,
            chunks,
        })
    })
}
