//! X and Z readings of this device's BIR machine: the day's (X) or the open period's (Z) sales
//! as printed tapes, closing a Z, and the closed Z's.
use crate::cashups::Fmt;
use crate::db::{self, err};
use crate::*;
use rusqlite::{params, Connection, OptionalExtension};

type S = ReadingsSession;

/// A sale line's amount after its discount (`si` = sales_items).
pub const LINE_TOTAL: &str = "(CASE WHEN si.discount_type = 1
    THEN si.quantity * (si.unit_price - si.discount) / 1000
    ELSE si.quantity * si.unit_price / 1000 * (10000 - si.discount) / 10000 END)";

/// A payment's amount less the change the sale gave back, which comes out of its cash
/// (`p` = sales_payments, `s` = sales).
pub const PAID: &str = "(p.amount - CASE WHEN p.payment_type = 'Cash' AND s.total >= 0
    THEN max((SELECT sum(x.amount) FROM sales_payments x WHERE x.sale_id = s.sale_id) - s.total, 0) ELSE 0 END)";

fn words(key: &str, args: &[String]) -> WordPart {
    WordPart {
        key: key.into(),
        args: args.to_vec(),
        text: String::new(),
    }
}

fn text(t: &str) -> WordPart {
    WordPart {
        key: String::new(),
        args: vec![],
        text: t.into(),
    }
}

fn refusal(status: i64, key: &str) -> ReadingRefusal {
    ReadingRefusal {
        status,
        parts: vec![words(key, &[])],
    }
}

/// The completed sales of a window: after `from` (exclusive) up to `to`, at `location` if set.
struct Window {
    from: String,
    to: String,
    location: Option<i64>,
}

impl Window {
    const WHERE: &'static str = "s.status = 0 AND s.sale_time > ?1 AND s.sale_time <= ?2
        AND (?3 IS NULL OR s.location_id = ?3)";

    fn one<T: rusqlite::types::FromSql>(&self, c: &Connection, select: &str) -> R<T> {
        c.query_row(
            &format!("SELECT {select} FROM sales s WHERE {}", Self::WHERE),
            params![self.from, self.to, self.location],
            |r| r.get(0),
        )
        .map_err(err)
    }
}

fn tape(
    c: &Connection,
    h: &Head,
    title: &str,
    w: &Window,
    mark: Option<WordPart>,
) -> R<(ReadingTape, bool)> {
    let f = &h.f;
    let count: i64 = w.one(c, "count(*)")?;
    let first: Option<i64> = w.one(c, "min(sale_id)")?;
    let last: Option<i64> = w.one(c, "max(sale_id)")?;
    let gross: i64 = w.one(c, "coalesce(sum(max(total, 0)), 0)")?;
    let returns: i64 = w.one(c, "coalesce(-sum(min(total, 0)), 0)")?;
    let (vatable, exempt): (i64, i64) = c
        .query_row(
            &format!(
                "SELECT coalesce(sum(CASE WHEN i.vat_exempt = 0 THEN {LINE_TOTAL} END), 0),
                        coalesce(sum(CASE WHEN i.vat_exempt <> 0 THEN {LINE_TOTAL} END), 0)
                 FROM sales s JOIN sales_items si ON si.sale_id = s.sale_id
                 LEFT JOIN items i ON i.item_id = si.item_id WHERE {}",
                Window::WHERE
            ),
            params![w.from, w.to, w.location],
            |r| Ok((r.get(0)?, r.get(1)?)),
        )
        .map_err(err)?;
    let vat = vatable - vatable * 100 / 112;
    let discounts: i64 = c
        .query_row(
            &format!(
                "SELECT coalesce(sum(si.quantity * si.unit_price / 1000 - {LINE_TOTAL}), 0)
                 FROM sales s JOIN sales_items si ON si.sale_id = s.sale_id WHERE {}",
                Window::WHERE
            ),
            params![w.from, w.to, w.location],
            |r| r.get(0),
        )
        .map_err(err)?;
    // Voided sales: the same window over status 2.
    let (voids, voided): (i64, i64) = c
        .query_row(
            &format!(
                "SELECT count(*), coalesce(sum(total), 0) FROM sales s WHERE {}",
                Window::WHERE.replace("s.status = 0", "s.status = 2")
            ),
            params![w.from, w.to, w.location],
            |r| Ok((r.get(0)?, r.get(1)?)),
        )
        .map_err(err)?;
    let mut st = c
        .prepare(&format!(
            "SELECT CASE WHEN instr(p.payment_type, ':') > 0
                THEN substr(p.payment_type, 1, instr(p.payment_type, ':') - 1) ELSE p.payment_type END AS t,
                sum({PAID}) FROM sales s JOIN sales_payments p ON p.sale_id = s.sale_id
             WHERE {} GROUP BY t ORDER BY t",
            Window::WHERE
        ))
        .map_err(err)?;
    let pays: Vec<(String, i64)> = st
        .query_map(params![w.from, w.to, w.location], |r| {
            Ok((r.get(0)?, r.get(1)?))
        })
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    let line = |kind: &str, label: &str, value: String| TapeLine {
        kind: kind.into(),
        label: label.into(),
        value,
        value_key: String::new(),
        value_suffix: String::new(),
        not_recorded: false,
    };
    let si = |v: Option<i64>| v.map(|v| format!("{v:010}")).unwrap_or_else(|| "-".into());
    let mut lines = vec![
        line("line", "Report date:", f.day(&w.to)),
        line(
            "line",
            "Report time:",
            w.to.get(11..19).unwrap_or("").into(),
        ),
        line(
            "line",
            "Start:",
            if w.from.is_empty() {
                "-".into()
            } else {
                f.when(&w.from)
            },
        ),
        line("line", "End:", f.when(&w.to)),
        line("rule", "", String::new()),
        line("line", "Beg. SI #:", si(first)),
        line("line", "End. SI #:", si(last)),
        line("line", "Transactions:", count.to_string()),
        line("rule", "", String::new()),
        line("line", "Gross sales:", f.m(gross)),
        line("line", "Less returns:", f.m(returns)),
        line("line", "Discounts:", f.m(discounts)),
        line("line", "Net sales:", f.m(gross - returns)),
        line("line", "Voids:", format!("{voids} / {}", f.m(voided))),
        line("line", "VATable sales:", f.m(vatable - vat)),
        line("line", "VAT amount:", f.m(vat)),
        line("line", "VAT-exempt sales:", f.m(exempt)),
        line("rule", "", String::new()),
        line("heading", "PAYMENTS", String::new()),
    ];
    lines.extend(
        pays.iter()
            .map(|(t, v)| line("line", &format!("{t}:"), f.m(*v))),
    );
    lines.push(line(
        "line",
        "Total payments:",
        f.m(pays.iter().map(|p| p.1).sum()),
    ));
    Ok((
        ReadingTape {
            title: title.into(),
            head: TapeHead {
                name: h.name.clone(),
                operated: db::get(c, "config", "operated_by")?.unwrap_or_default(),
                address: h.address.clone(),
                tin_label: "VAT REG TIN".into(),
                tin: db::get(c, "config", "tin")?.unwrap_or_default(),
                min: db::get(c, "config", "bir_min")?.unwrap_or_default(),
                sn: db::get(c, "config", "bir_sn")?.unwrap_or_default(),
                terminal: h.machine.to_string(),
            },
            mark,
            lines,
            foot: words("rpos_bir_tape_end", &[]),
        },
        count == 0,
    ))
}

/// What the tapes and pages need from the shop, read before its connection is taken.
struct Head {
    f: Fmt,
    name: String,
    address: String,
    machine: i64,
    machine_name: String,
    can_close: bool,
}

fn head(s: &S, machine: i64) -> R<Head> {
    let info = shop::info(&s.shop)?;
    let dev = shop::device(&s.shop)?.name;
    Ok(Head {
        f: Fmt::of(&s.shop)?,
        name: info.name,
        address: info.address,
        machine,
        machine_name: if dev.is_empty() {
            format!("#{machine}")
        } else {
            dev
        },
        can_close: s.shop.may("reports")?,
    })
}

/// What a query asks for, after the machine and permission checks.
struct Asked {
    machine: i64,
    day: String,
    location: Option<i64>,
    z: Option<i64>,
}

fn ask(s: &S, q: &ReadingsQuery, now: &str, z: bool) -> R<Result<Asked, ReadingRefusal>> {
    let allowed = s.shop.may(if z { "reports" } else { "cashups" })?;
    if !allowed {
        return Ok(Err(refusal(403, "rpos_bir_not_allowed")));
    }
    let Some(machine) = shop::bir_machine_id(&s.shop)? else {
        return Ok(Err(refusal(412, "rpos_bir_no_machine")));
    };
    if !q.machine.is_empty() && q.machine != machine.to_string() {
        return Ok(Err(refusal(404, "rpos_bir_unknown_machine")));
    }
    let day = if q.day.len() == 10 {
        q.day.clone()
    } else {
        now.get(..10).unwrap_or(now).into()
    };
    Ok(Ok(Asked {
        machine,
        day,
        location: q.location.parse().ok(),
        z: q.z.parse().ok(),
    }))
}

/// The last closed Z of `machine`: (z_counter, to_time).
fn last_z(c: &Connection, machine: i64) -> R<Option<(i64, String)>> {
    c.query_row(
        "SELECT z_counter, to_time FROM z_readings WHERE machine_id = ?1 ORDER BY z_counter DESC LIMIT 1",
        [machine],
        |r| Ok((r.get(0)?, r.get(1)?)),
    )
    .optional()
    .map_err(err)
}

/// The tapes of a query: X = the day; Z = the closed Z asked for, else the open period.
fn tapes(
    h: &Head,
    c: &Connection,
    a: &Asked,
    now: &str,
    z: bool,
) -> R<Result<(ReadingTape, bool, Window), ReadingRefusal>> {
    if !z {
        let to = if a.day.as_str() < now.get(..10).unwrap_or(now) {
            format!("{} 23:59:59", a.day)
        } else {
            now.into()
        };
        // "YYYY-MM-DD" sorts before every stamp of that day.
        let w = Window {
            from: a.day.clone(),
            to,
            location: a.location,
        };
        let (t, e) = tape(c, h, "X-READING", &w, None)?;
        return Ok(Ok((t, e, w)));
    }
    if let Some(id) = a.z {
        let row: Option<(i64, String, String)> = c
            .query_row(
                "SELECT z_counter, from_time, to_time FROM z_readings WHERE z_id = ?1 AND machine_id = ?2",
                params![id, a.machine],
                |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?)),
            )
            .optional()
            .map_err(err)?;
        let Some((n, from, to)) = row else {
            return Ok(Err(refusal(404, "rpos_bir_unknown_z")));
        };
        let w = Window {
            from,
            to,
            location: None,
        };
        let (t, e) = tape(
            c,
            h,
            &format!("Z-READING #{n}"),
            &w,
            Some(words("rpos_bir_z_closed", &[])),
        )?;
        return Ok(Ok((t, e, w)));
    }
    let (n, from) = last_z(c, a.machine)?.unwrap_or((0, String::new()));
    let w = Window {
        from,
        to: now.into(),
        location: None,
    };
    let (t, e) = tape(
        c,
        h,
        &format!("Z-READING #{}", n + 1),
        &w,
        Some(words("rpos_bir_z_open", &[])),
    )?;
    Ok(Ok((t, e, w)))
}

fn page(s: &S, q: ReadingsQuery, now: String, z: bool) -> R<ReadingPage> {
    let mut p = ReadingPage {
        refused: None,
        title_key: if z {
            "rpos_bir_z_reading"
        } else {
            "rpos_bir_x_reading"
        }
        .into(),
        subtitle: vec![],
        day: q.day.clone(),
        machine: None,
        z_id: None,
        location: None,
        machines: vec![],
        machine_shown: q.machine.clone(),
        day_shown: !z,
        locations: vec![],
        location_shown: q.location.clone(),
        print: false,
        notes: vec![],
        tapes: vec![],
        empty: true,
        close: None,
        closed: None,
        back_to_open: false,
    };
    let a = match ask(s, &q, &now, z)? {
        Ok(a) => a,
        Err(r) => {
            p.refused = Some(r);
            return Ok(p);
        }
    };
    let h = head(s, a.machine)?;
    let f = &h.f;
    s.shop.db(|c| {
        let (t, empty, w) = match tapes(&h, c, &a, &now, z)? {
            Ok(v) => v,
            Err(r) => {
                p.refused = Some(r);
                return Ok(p);
            }
        };
        let name = h.machine_name.clone();
        p.day = a.day.clone();
        p.machine = Some(a.machine);
        p.z_id = a.z;
        p.location = a.location;
        p.machines = vec![ReadingChoice { value: a.machine.to_string(), words: text(&name) }];
        p.machine_shown = a.machine.to_string();
        if !z {
            let mut st = c.prepare("SELECT location_id, name FROM branches WHERE deleted = 0 ORDER BY location_id").map_err(err)?;
            p.locations = std::iter::once(Ok(ReadingChoice { value: String::new(), words: words("rpos_bir_all_branches", &[]) }))
                .chain(st.query_map([], |r| Ok(ReadingChoice { value: r.get::<_, i64>(0)?.to_string(), words: text(&r.get::<_, String>(1)?) })).map_err(err)?)
                .collect::<Result<_, _>>()
                .map_err(err)?;
            p.location_shown = a.location.map(|l| l.to_string()).unwrap_or_default();
            p.subtitle = vec![text(&f.day(&a.day))];
        } else {
            p.location_shown = String::new();
            p.subtitle = vec![text(&format!("{} – {}", if w.from.is_empty() { "…".into() } else { f.when(&w.from) }, f.when(&w.to)))];
            if a.z.is_none() {
                let next = last_z(c, a.machine)?.map(|l| l.0).unwrap_or(0) + 1;
                p.close = Some(ZCloseOffer {
                    machine_id: a.machine,
                    machine_name: name.clone(),
                    z: next,
                    from_text: if w.from.is_empty() { String::new() } else { f.when(&w.from) },
                    can_close: h.can_close,
                    empty,
                });
            }
            p.back_to_open = a.z.is_some();
            let mut st = c
                .prepare(
                    "SELECT z.z_id, z.z_counter, z.from_time, z.to_time, z.first_sale, z.last_sale, z.sales,
                       trim(coalesce(p.first_name || ' ' || p.last_name, ''))
                     FROM z_readings z LEFT JOIN people p ON p.person_id = z.person_id
                     WHERE z.machine_id = ?1 ORDER BY z.z_counter DESC LIMIT 50",
                )
                .map_err(err)?;
            let rows = st
                .query_map([a.machine], |r| {
                    let (first, last): (Option<i64>, Option<i64>) = (r.get(4)?, r.get(5)?);
                    let from: String = r.get(2)?;
                    let id: i64 = r.get(0)?;
                    Ok(ClosedZRow {
                        z_id: id,
                        z_counter: r.get(1)?,
                        from_text: if from.is_empty() { String::new() } else { f.when(&from) },
                        to_text: f.when(&r.get::<_, String>(3)?),
                        si_text: match (first, last) {
                            (Some(a), Some(b)) => format!("{a:010} – {b:010}"),
                            _ => String::new(),
                        },
                        sales_text: f.m(r.get(6)?),
                        closed_by: r.get(7)?,
                        current: Some(id) == a.z,
                    })
                })
                .map_err(err)?
                .collect::<Result<_, _>>()
                .map_err(err)?;
            p.closed = Some(rows);
        }
        p.print = !empty;
        p.empty = empty;
        p.tapes = vec![t];
        Ok(p)
    })
}

fn print(s: &S, q: ReadingsQuery, now: String, z: bool) -> R<ReadingPrint> {
    let p = page(s, q, now, z)?;
    Ok(ReadingPrint {
        refused: p.refused,
        tapes: p.tapes,
    })
}

pub fn x_reading(s: &S, query: ReadingsQuery, now: String) -> R<ReadingPage> {
    page(s, query, now, false)
}

pub fn z_reading(s: &S, query: ReadingsQuery, now: String) -> R<ReadingPage> {
    page(s, query, now, true)
}

pub fn x_print(s: &S, query: ReadingsQuery, now: String) -> R<ReadingPrint> {
    print(s, query, now, false)
}

pub fn z_print(s: &S, query: ReadingsQuery, now: String) -> R<ReadingPrint> {
    print(s, query, now, true)
}

/// Closes Z number `z` of `machine_id`: the sales since the last Z up to now.
pub fn close_z(s: &S, machine_id: i64, z: i64, now: String) -> R<ZCloseResult> {
    let q = ReadingsQuery {
        day: String::new(),
        location: String::new(),
        machine: machine_id.to_string(),
        z: String::new(),
    };
    if let Err(refusal) = ask(s, &q, &now, true)? {
        return Ok(ZCloseResult::Refused { refusal });
    }
    s.shop.db(|c| {
        let (n, from) = last_z(c, machine_id)?.unwrap_or((0, String::new()));
        if z != n + 1 {
            return Ok(ZCloseResult::Refused { refusal: refusal(409, "rpos_bir_z_moved") });
        }
        if from.as_str() >= now.as_str() {
            return Ok(ZCloseResult::Refused { refusal: refusal(409, "rpos_bir_z_too_soon") });
        }
        let w = Window { from: from.clone(), to: now.clone(), location: None };
        let (first, last, sales): (Option<i64>, Option<i64>, i64) = (
            w.one(c, "min(sale_id)")?,
            w.one(c, "max(sale_id)")?,
            w.one(c, "coalesce(sum(total), 0)")?,
        );
        c.execute(
            "INSERT INTO z_readings (machine_id, z_counter, from_time, to_time, person_id, first_sale, last_sale, sales)
             VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)",
            params![machine_id, z, from, now, s.shop.person_id, first, last, sales],
        )
        .map_err(err)?;
        Ok(ZCloseResult::Closed { machine_id, z_id: c.last_insert_rowid() })
    })
}
