//! The timesheet: the clock-ins and clock-outs this device holds, per person and day; with an
//! office, its punches, where missed ones are added and wrong ones voided.
use crate::db::{self, err};
use crate::lists::{self, need};
use crate::*;
use rusqlite::params;

/// The office keeps the timesheet; this device is not linked to one that answers here.
pub fn on_server() -> PosException {
    PosException::Forbidden {
        key: "timesheet_on_server".into(),
    }
}

/// A punch read with its person's id and name and its day.
type Punch = (i64, String, String, TimesheetPunch);

fn hours(minutes: i64) -> String {
    format!("{}:{:02}", minutes / 60, minutes % 60)
}

/// A day's worked minutes from in/out pairs; whether it ends clocked in; whether a punch is missing.
fn tally(punches: &[TimesheetPunch]) -> (i64, bool, bool) {
    let (mut minutes, mut since, mut broken) = (0, None::<i64>, false);
    let mins = |at: &str| -> i64 {
        let n = |a: usize| {
            at.get(a..a + 2)
                .and_then(|v| v.parse::<i64>().ok())
                .unwrap_or(0)
        };
        n(11) * 60 + n(14)
    };
    for p in punches.iter().filter(|p| p.void.is_none()) {
        match (p.kind.as_str(), since) {
            ("in", None) => since = Some(mins(&p.at)),
            ("out", Some(from)) => {
                minutes += (mins(&p.at) - from).max(0);
                since = None;
            }
            _ => broken = true,
        }
    }
    (minutes, since.is_some(), broken)
}

/// The asked range, else the week (Monday to Sunday) of today; the earlier day first.
fn range(c: &rusqlite::Connection, query: &TimesheetQuery, today: &str) -> R<(String, String)> {
    let day = |d: &Option<String>, m: &str| -> R<String> {
        c.query_row(
            &format!("SELECT coalesce(date(?1), date(?2, 'weekday 0', '-6 days'{m}))"),
            params![d.as_deref().filter(|v| !v.is_empty()), today],
            |r| r.get(0),
        )
        .map_err(err)
    };
    let (a, b) = (day(&query.from, "")?, day(&query.to, ", '+6 days'")?);
    Ok(if a > b { (b, a) } else { (a, b) })
}

pub(crate) fn branches(c: &rusqlite::Connection) -> R<Vec<TimesheetBranch>> {
    let mut st = c
        .prepare("SELECT location_id, name FROM branches WHERE deleted = 0 ORDER BY location_id")
        .map_err(err)?;
    let v = st
        .query_map([], |r| {
            Ok(TimesheetBranch {
                location_id: r.get(0)?,
                name: r.get(1)?,
            })
        })
        .map_err(err)?
        .collect::<Result<Vec<_>, _>>()
        .map_err(err);
    v
}

/// Punches in person, day and time order, grouped by person and day; the days with a missing punch.
fn group(punches: Vec<Punch>, today: &str, date_format: &str) -> (Vec<TimesheetPerson>, i64) {
    let mut people: Vec<TimesheetPerson> = vec![];
    let mut broken = 0;
    for (pid, name, d, p) in punches {
        if people.last().map(|x| x.person_id) != Some(pid) {
            people.push(TimesheetPerson {
                person_id: pid,
                name,
                days: vec![],
                minutes: 0,
                total: String::new(),
            });
        }
        let person = people.last_mut().expect("pushed");
        if person.days.last().map(|x| &x.day) != Some(&d) {
            person.days.push(TimesheetDay {
                shown: lists::date_text(date_format, &d),
                day: d,
                punches: vec![],
                minutes: 0,
                hours: String::new(),
                open: false,
            });
        }
        person.days.last_mut().expect("pushed").punches.push(p);
    }
    for person in &mut people {
        for d in &mut person.days {
            let (m, open, bad) = tally(&d.punches);
            d.minutes = m;
            d.hours = hours(m);
            d.open = open && d.day == today;
            broken += (bad || (open && d.day != today)) as i64;
            person.minutes += m;
        }
        person.total = hours(person.minutes);
    }
    (people, broken)
}

pub fn screen(s: &TimesheetSession, query: TimesheetQuery, now: String) -> R<TimesheetScreen> {
    let sh = &*s.shop;
    need(sh, "timesheet")?;
    let today = now.get(..10).unwrap_or(&now).to_string();
    let everyone = sh.may("employees")?;
    let date_format = shop::info(sh)?.date_format;
    let server_kept = !shop::device(sh)?.link.is_empty();
    sh.db(|c| {
        if db::get(c, "config", "timeclock_enable")?.as_deref() != Some("1") {
            return Err(PosException::Forbidden {
                key: "rpos_clock_off_lead".into(),
            });
        }
        let (from, to) = range(c, &query, &today)?;
        let branches = branches(c)?;
        let location = Some(query.location).filter(|l| branches.iter().any(|b| b.location_id == *l));
        let mut st = c
            .prepare(
                "SELECT p.person_id, trim(e.first_name || ' ' || e.last_name), p.kind, p.at, p.punch_id,
                 p.fix, p.void, p.proof FROM punches p JOIN people e ON e.person_id = p.person_id
                 WHERE substr(p.at, 1, 10) BETWEEN ?1 AND ?2 AND (?3 IS NULL OR p.location_id = ?3)
                 AND (?4 OR p.person_id = ?5) ORDER BY e.first_name, e.last_name, p.person_id, p.at",
            )
            .map_err(err)?;
        let punches: Vec<Punch> = st
            .query_map(params![from, to, location, everyone, sh.person_id], |r| {
                let at: String = r.get(3)?;
                Ok((
                    r.get(0)?,
                    r.get(1)?,
                    at.get(..10).unwrap_or("").to_string(),
                    TimesheetPunch {
                        kind: r.get(2)?,
                        time: at.get(11..16).unwrap_or("").into(),
                        at,
                        punch_id: r.get(4)?,
                        fix: r.get(5)?,
                        void: r.get(6)?,
                        proof: r.get(7)?,
                    },
                ))
            })
            .map_err(err)?
            .collect::<Result<_, _>>()
            .map_err(err)?;
        let (people, broken) = group(punches, &today, &date_format);
        let names = activity_log::staff(c, everyone, sh.person_id)?
            .into_iter()
            .map(|(person_id, name, _)| TimesheetName { person_id, name })
            .collect();
        Ok(TimesheetScreen {
            from,
            to,
            location,
            branches,
            people,
            broken: Some(broken).filter(|n| *n > 0),
            refusals: vec![],
            server_kept,
            names,
        })
    })
}

/// A request to the office, signed by the person when this device is linked to one.
fn ask(
    s: &TimesheetSession,
    method: &str,
    path: String,
    body: String,
    unix_now: i64,
) -> R<OfficeRequest> {
    sync::ask(
        &s.shop,
        "timesheet",
        on_server(),
        method,
        path,
        body,
        unix_now,
    )
}

/// The unix time as the day `Y-m-d`.
fn day_of(s: &TimesheetSession, unix: i64) -> R<String> {
    s.shop.db(|c| {
        c.query_row("SELECT date(?1, 'unixepoch')", [unix], |r| r.get(0))
            .map_err(err)
    })
}

pub fn list_request(
    s: &TimesheetSession,
    query: TimesheetQuery,
    unix_now: i64,
) -> R<OfficeRequest> {
    let today = day_of(s, unix_now)?;
    let (from, to) = s.shop.db(|c| range(c, &query, &today))?;
    let path = format!(
        "sync/punches?from={from}&to={to}&location={}",
        query.location
    );
    ask(s, "GET", path, String::new(), unix_now)
}

pub fn read_list(s: &TimesheetSession, status: u16, body: String) -> R<TimesheetScreen> {
    let v = devices::answer(status, &body)?;
    let sh = &*s.shop;
    let t = |v: &serde_json::Value, k: &str| v[k].as_str().unwrap_or_default().to_string();
    let punches: Vec<Punch> = v["punches"]
        .as_array()
        .into_iter()
        .flatten()
        .map(|p| {
            let at = t(p, "at");
            (
                p["person_id"].as_i64().unwrap_or_default(),
                t(p, "name"),
                at.get(..10).unwrap_or("").to_string(),
                TimesheetPunch {
                    kind: t(p, "kind"),
                    time: at.get(11..16).unwrap_or("").into(),
                    punch_id: p["punch_id"].as_i64(),
                    fix: p["fix"].as_str().map(Into::into),
                    void: p["void"].as_str().map(Into::into),
                    proof: None,
                    at,
                },
            )
        })
        .collect();
    let (people, broken) = group(punches, &t(&v, "today"), &shop::info(sh)?.date_format);
    let everyone = sh.may("employees")?;
    let (branches, names) = sh.db(|c| {
        let names = activity_log::staff(c, everyone, sh.person_id)?
            .into_iter()
            .map(|(person_id, name, _)| TimesheetName { person_id, name })
            .collect();
        Ok((branches(c)?, names))
    })?;
    let location = v["location"]
        .as_i64()
        .filter(|l| branches.iter().any(|b| b.location_id == *l));
    Ok(TimesheetScreen {
        from: t(&v, "from"),
        to: t(&v, "to"),
        location,
        branches,
        people,
        broken: Some(broken).filter(|n| *n > 0),
        refusals: vec![],
        server_kept: true,
        names,
    })
}

/// Sends a missed punch once it is in or out, on a real day and time not yet to come, with a reason.
pub fn add_request(s: &TimesheetSession, punch: MissedPunch, unix_now: i64) -> R<OfficeRequest> {
    let refuse = |key: &str| PosException::Forbidden { key: key.into() };
    if punch.reason.trim().is_empty() {
        return Err(refuse("timesheet_reason_needed"));
    }
    let at = format!("{} {}:00", punch.date.trim(), punch.time.trim());
    let (real, future) = s.shop.db(|c| {
        c.query_row(
            "SELECT datetime(?1, '+0 days') IS ?1, ?1 > datetime(?2, 'unixepoch')",
            params![at, unix_now],
            |r| {
                Ok((
                    r.get::<_, bool>(0)?,
                    r.get::<_, Option<bool>>(1)?.unwrap_or(false),
                ))
            },
        )
        .map_err(err)
    })?;
    if !matches!(punch.kind.as_str(), "in" | "out") || !real {
        return Err(refuse("rpos_timesheet_bad_punch"));
    }
    if future {
        return Err(refuse("rpos_timesheet_future"));
    }
    let body = serde_json::json!({
        "person_id": punch.person_id, "location_id": punch.location_id, "kind": punch.kind,
        "at": at, "reason": punch.reason.trim(),
    });
    ask(s, "POST", "sync/punches".into(), body.to_string(), unix_now)
}

pub fn read_add(_s: &TimesheetSession, status: u16, body: String) -> R<i64> {
    Ok(devices::answer(status, &body)?["punch_id"]
        .as_i64()
        .unwrap_or_default())
}

pub fn void_request(
    s: &TimesheetSession,
    punch_id: i64,
    reason: String,
    unix_now: i64,
) -> R<OfficeRequest> {
    if reason.trim().is_empty() {
        return Err(PosException::Forbidden {
            key: "timesheet_reason_needed".into(),
        });
    }
    let body = serde_json::json!({ "reason": reason.trim() }).to_string();
    ask(
        s,
        "POST",
        format!("sync/punches/{punch_id}/void"),
        body,
        unix_now,
    )
}

pub fn read_void(s: &TimesheetSession, status: u16, body: String) -> R<i64> {
    read_add(s, status, body)
}
