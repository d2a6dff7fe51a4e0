//! Cash-ups: today's shifts per branch, opening and closing a shift with its drawer count,
//! cash moves in and out of the drawer, the cash-up history, corrections and the slip.
use crate::db::{self, err};
use crate::lists::{self, form_error, toast, Spec};
use crate::money::{format_money, parse_amount, to_decimal};
use crate::*;
use rusqlite::types::Value;
use rusqlite::{params, Connection, OptionalExtension};

const M: &str = "cashups";
type S = CashupsSession;
/// Peso bills and coins, in centavos.
const DENOMINATIONS: &[i64] = &[100000, 50000, 20000, 10000, 5000, 2000, 1000, 500, 100, 25];
const REASONS: &[&str] = &["fund", "pickup", "other"];

/// Money and date text in the shop's style; shared by the readings and reports.
pub struct Fmt {
    pub style: MoneyStyle,
    pub date: String,
}

impl Fmt {
    pub fn of(s: &Shop) -> R<Fmt> {
        Ok(Fmt {
            style: lists::money_style(s)?,
            date: shop::info(s)?.date_format,
        })
    }
    pub fn m(&self, v: i64) -> String {
        format_money(v, self.style.clone()).unwrap_or_default()
    }
    pub fn dec(&self, v: i64) -> String {
        to_decimal(v, self.style.decimals).unwrap_or_default()
    }
    /// A typed amount; Err(()) when it is no amount, Ok(None) when empty.
    pub fn parse(&self, t: &str) -> Result<Option<i64>, ()> {
        if t.trim().is_empty() {
            return Ok(None);
        }
        parse_amount(t.trim().to_string(), self.style.decimals)
            .map(Some)
            .map_err(|_| ())
    }
    pub fn day(&self, stamp: &str) -> String {
        lists::date_text(&self.date, stamp)
    }
    /// Date and hh:mm.
    pub fn when(&self, stamp: &str) -> String {
        match stamp.get(11..16) {
            Some(t) => format!("{} {t}", self.day(stamp)),
            None => self.day(stamp),
        }
    }
}

#[derive(Clone, Default)]
struct Cu {
    id: i64,
    location: i64,
    shift: i64,
    open_date: String,
    open_by: i64,
    open_cash: i64,
    transfer: i64,
    close_date: Option<String>,
    close_by: Option<i64>,
    cash: i64,
    due: i64,
    card: i64,
    check: i64,
    note: bool,
    description: String,
    counts: Vec<(i64, i64)>,
    deleted: bool,
}

const COLS: &str = "cashup_id, location_id, shift, open_date, open_employee_id, open_amount_cash,
    transfer_amount_cash, close_date, close_employee_id, closed_amount_cash, closed_amount_due,
    closed_amount_card, closed_amount_check, note, description, counts, deleted";

fn row(r: &rusqlite::Row) -> rusqlite::Result<Cu> {
    let counts: String = r.get(15)?;
    Ok(Cu {
        id: r.get(0)?,
        location: r.get(1)?,
        shift: r.get(2)?,
        open_date: r.get(3)?,
        open_by: r.get(4)?,
        open_cash: r.get(5)?,
        transfer: r.get(6)?,
        close_date: r.get(7)?,
        close_by: r.get(8)?,
        cash: r.get(9)?,
        due: r.get(10)?,
        card: r.get(11)?,
        check: r.get(12)?,
        note: r.get(13)?,
        description: r.get(14)?,
        counts: serde_json::from_str(&counts).unwrap_or_default(),
        deleted: r.get(16)?,
    })
}

fn find(c: &Connection, wher: &str, p: impl rusqlite::Params) -> R<Vec<Cu>> {
    let mut st = c
        .prepare(&format!("SELECT {COLS} FROM cashups WHERE {wher}"))
        .map_err(err)?;
    let v = st
        .query_map(p, row)
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    Ok(v)
}

fn load(c: &Connection, id: i64) -> R<Cu> {
    find(c, "cashup_id = ?1", [id])?
        .pop()
        .ok_or_else(|| PosException::Invalid {
            detail: format!("no cashup {id}"),
        })
}

fn day(now: &str) -> String {
    now.get(..10).unwrap_or(now).to_string()
}

fn shifts_per_day(c: &Connection) -> R<i64> {
    Ok(db::get(c, "config", "cashup_shifts")?
        .and_then(|v| v.parse().ok())
        .filter(|n: &i64| *n > 0)
        .unwrap_or(2))
}

fn branches(c: &Connection) -> R<Vec<(i64, String)>> {
    let mut st = c
        .prepare("SELECT location_id, name FROM branches WHERE deleted = 0 ORDER BY location_id")
        .map_err(err)?;
    let v = st
        .query_map([], |r| Ok((r.get(0)?, r.get(1)?)))
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    Ok(v)
}

/// The branch the person works the drawer of: the one last chosen, else the first.
fn branch(s: &S, c: &Connection) -> R<(i64, String)> {
    let all = branches(c)?;
    let chosen: Option<i64> = db::get(c, "meta", &format!("cashups_branch_{}", s.shop.person_id))?
        .and_then(|v| v.parse().ok());
    all.iter()
        .find(|b| Some(b.0) == chosen)
        .or(all.first())
        .cloned()
        .ok_or_else(|| PosException::Refused {
            detail: "no branch".into(),
        })
}

fn open_at(c: &Connection, location: i64) -> R<Option<Cu>> {
    Ok(find(
        c,
        "location_id = ?1 AND close_date IS NULL AND deleted = 0 ORDER BY open_date LIMIT 1",
        [location],
    )?
    .pop())
}

/// What the drawer should hold for `cu`, computed from the sales, expenses and moves of its
/// window, with `counted` against it.
struct Sums {
    sales: i64,
    refunds: i64,
    expenses: i64,
    moves_in: i64,
    moves_out: i64,
    other: Vec<(String, i64)>,
    moves: Vec<(i64, CashMoveLine)>,
}

impl Sums {
    fn expected(&self, cu: &Cu) -> i64 {
        cu.open_cash + cu.transfer + self.sales - self.refunds - self.expenses + self.moves_in
            - self.moves_out
    }
}

fn sums(c: &Connection, f: &Fmt, cu: &Cu, now: &str) -> R<Sums> {
    let to = cu.close_date.clone().unwrap_or_else(|| now.to_string());
    let w = params![cu.location, cu.open_date, to];
    // Cash per sale, less the change given back.
    let (sales, refunds): (i64, i64) = c
        .query_row(
            "SELECT coalesce(sum(max(n, 0)), 0), coalesce(-sum(min(n, 0)), 0) FROM (
               SELECT sum(CASE WHEN p.payment_type = 'Cash' THEN p.amount ELSE 0 END)
                 - CASE WHEN s.total >= 0 THEN max(sum(p.amount) - s.total, 0) ELSE 0 END AS n
               FROM sales s JOIN sales_payments p ON p.sale_id = s.sale_id
               WHERE s.status = 0 AND s.location_id = ?1 AND s.sale_time >= ?2 AND s.sale_time <= ?3
               GROUP BY s.sale_id)",
            w,
            |r| Ok((r.get(0)?, r.get(1)?)),
        )
        .map_err(err)?;
    let expenses: i64 = c
        .query_row(
            "SELECT coalesce(sum(amount), 0) FROM expenses WHERE payment_type = 'Cash' AND deleted = 0
             AND location_id = ?1 AND date >= ?2 AND date <= ?3",
            w,
            |r| r.get(0),
        )
        .map_err(err)?;
    let mut st = c
        .prepare(
            "SELECT CASE WHEN instr(p.payment_type, ':') > 0
                THEN substr(p.payment_type, 1, instr(p.payment_type, ':') - 1) ELSE p.payment_type END AS t,
                sum(p.amount) FROM sales s JOIN sales_payments p ON p.sale_id = s.sale_id
             WHERE s.status = 0 AND s.location_id = ?1 AND s.sale_time >= ?2 AND s.sale_time <= ?3
               AND p.payment_type <> 'Cash' GROUP BY t ORDER BY t",
        )
        .map_err(err)?;
    let other = st
        .query_map(w, |r| Ok((r.get(0)?, r.get(1)?)))
        .map_err(err)?
        .collect::<Result<Vec<_>, _>>()
        .map_err(err)?;
    let moves = moves(c, f, cu.id)?;
    let sum = |d: &str| -> i64 {
        moves
            .iter()
            .filter(|m| m.1.direction == d && !m.1.voided)
            .map(|m| m.0)
            .sum()
    };
    Ok(Sums {
        sales,
        refunds,
        expenses,
        moves_in: sum("in"),
        moves_out: sum("out"),
        other,
        moves,
    })
}

/// The drawer moves of a cash-up with their centavos.
fn moves(c: &Connection, f: &Fmt, cashup: i64) -> R<Vec<(i64, CashMoveLine)>> {
    let mut st = c
        .prepare(
            "SELECT m.move_id, m.direction, m.amount, m.reason, m.note, m.at,
               trim(coalesce(p.first_name || ' ' || p.last_name, '')), m.voided, m.void_reason
             FROM cash_moves m LEFT JOIN people p ON p.person_id = m.person_id
             WHERE m.cashup_id = ?1 ORDER BY m.move_id",
        )
        .map_err(err)?;
    let v = st
        .query_map([cashup], |r| {
            let reason: String = r.get(3)?;
            let at: String = r.get(5)?;
            let amount: i64 = r.get(2)?;
            Ok((
                amount,
                CashMoveLine {
                    move_id: r.get(0)?,
                    direction: r.get(1)?,
                    amount_text: f.m(amount),
                    reason_key: format!("rpos_cashups_drawer_reason_{reason}"),
                    reason,
                    note: r.get(4)?,
                    time_text: at.get(11..16).unwrap_or("").into(),
                    person: r.get(6)?,
                    voided: r.get(7)?,
                    void_reason: r.get(8)?,
                },
            ))
        })
        .map_err(err)?
        .collect::<Result<Vec<_>, _>>()
        .map_err(err)?;
    Ok(v)
}

fn verdict(f: &Fmt, counted: Option<i64>, expected: i64) -> Verdict {
    let (state, d) = match counted {
        None => ("open", 0),
        Some(n) if n == expected => ("even", 0),
        Some(n) if n < expected => ("short", expected - n),
        Some(n) => ("over", n - expected),
    };
    Verdict {
        state: state.into(),
        amount_text: if d == 0 { String::new() } else { f.m(d) },
    }
}

fn figures(f: &Fmt, cu: &Cu, x: &Sums, counted: Option<i64>) -> DrawerFigures {
    let expected = x.expected(cu);
    let net_moves = x.moves_in - x.moves_out;
    DrawerFigures {
        opening_text: f.m(cu.open_cash),
        cash_sales_text: f.m(x.sales),
        cash_refunds_text: f.m(x.refunds),
        transfer_text: f.m(cu.transfer),
        cash_expenses_text: f.m(x.expenses),
        wallet_line: false,
        wallet_cash_text: String::new(),
        expected_text: f.m(expected),
        counted_text: counted.map(|n| f.m(n)),
        verdict: verdict(f, counted, expected),
        gcash: None,
        other: x
            .other
            .iter()
            .map(|(t, v)| PaymentTotal {
                payment_type: t.clone(),
                amount_text: f.m(*v),
            })
            .collect(),
        transfer_line: cu.transfer != 0,
        moves_line: !x.moves.is_empty(),
        cash_moves_text: f.m(net_moves),
        moves: x.moves.iter().map(|m| m.1.clone()).collect(),
    }
}

/// The GCash block when the shop has a GCash e-wallet in use: GCash taken in the shift's sales
/// against the balance counted.
fn gcash(c: &Connection, f: &Fmt, x: &Sums, counted: Option<i64>) -> R<Option<GcashFigures>> {
    let wallet: Option<String> = c
        .query_row(
            "SELECT name FROM wallets WHERE archived = 0 AND lower(name) = 'gcash' LIMIT 1",
            [],
            |r| r.get(0),
        )
        .optional()
        .map_err(err)?;
    Ok(wallet.map(|w| {
        let expected = x.other.iter().filter(|o| o.0 == w).map(|o| o.1).sum();
        GcashFigures {
            expected_text: f.m(expected),
            counted_text: counted.map(|n| f.m(n)),
            verdict: counted.map(|n| verdict(f, Some(n), expected)),
        }
    }))
}

/// The GCash balance counted at the close of `cu`.
fn gcash_closed(c: &Connection, cu: &Cu) -> R<Option<i64>> {
    Ok(db::get(c, "meta", &format!("cashup_gcash_{}", cu.id))?.and_then(|v| v.parse().ok()))
}

fn name(c: &Connection, id: Option<i64>) -> R<String> {
    match id {
        Some(id) => lists::person_name(c, id),
        None => Ok(String::new()),
    }
}

fn denomination_label(f: &Fmt, v: i64) -> String {
    if v % 100 == 0 {
        format!("{}{}", f.style.symbol, v / 100)
    } else {
        format!("{}¢", v)
    }
}

/// The count lines from typed pieces; errors name "denomination_<value>".
fn count(
    f: &Fmt,
    typed: &[DenominationTyped],
    errors: &mut Vec<FormError>,
) -> (Vec<DenominationLine>, Vec<(i64, i64)>, i64) {
    let mut pieces = vec![];
    let lines = DENOMINATIONS
        .iter()
        .map(|v| {
            let t = typed
                .iter()
                .find(|d| d.value == *v)
                .map(|d| d.pieces.trim().to_string())
                .unwrap_or_default();
            let n = t.parse::<i64>().ok().filter(|n| *n >= 0);
            let bad = !t.is_empty() && n.is_none();
            if bad {
                errors.push(form_error(
                    &format!("denomination_{v}"),
                    "rpos_cashups_pieces_whole",
                    &[],
                ));
            }
            if let Some(n) = n.filter(|n| *n > 0) {
                pieces.push((*v, n));
            }
            DenominationLine {
                value: *v,
                label: denomination_label(f, *v),
                pieces: t,
                line_text: n.map(|n| f.m(n * v)).unwrap_or_default(),
                error: bad,
            }
        })
        .collect();
    let total = pieces.iter().map(|(v, n)| v * n).sum();
    (lines, pieces, total)
}

fn typed_counts(counts: &[(i64, i64)]) -> Vec<DenominationTyped> {
    counts
        .iter()
        .map(|(v, n)| DenominationTyped {
            value: *v,
            pieces: n.to_string(),
        })
        .collect()
}

fn corrects(s: &S) -> R<bool> {
    s.shop.may("reports")
}

pub fn screen(s: &S, now: String) -> R<CashupsScreen> {
    lists::need(&s.shop, M)?;
    Ok(CashupsScreen {
        columns: lists::columns(&[
            ("cashup_id", "common_id", true),
            ("open_date", "cashups_open_date", true),
            ("open_employee", "cashups_open_employee", true),
            ("open_amount_cash", "cashups_open_amount_cash", true),
            ("transfer_amount_cash", "cashups_transfer_amount_cash", true),
            ("close_date", "cashups_close_date", true),
            ("close_employee", "cashups_close_employee", true),
            ("closed_amount_cash", "cashups_closed_amount_cash", true),
            ("note", "cashups_note", false),
            ("closed_amount_due", "cashups_closed_amount_due", true),
            ("closed_amount_card", "cashups_closed_amount_card", true),
            ("closed_amount_check", "cashups_closed_amount_check", true),
            ("closed_amount_total", "cashups_closed_amount_total", true),
        ]),
        page_size: lists::page_size(&s.shop)?,
        filters: vec![ListFilter {
            key: "open_only".into(),
            label_key: "rpos_cashups_open_only".into(),
        }],
        date_ranges: lists::date_ranges(&s.shop, &now)?,
        today: day(&now),
        currency_symbol: lists::money_style(&s.shop)?.symbol,
        currency_after: false,
        corrects: corrects(s)?,
        can_xreading: s.shop.may(M)?,
        can_zreading: s.shop.may("reports")?,
    })
}

pub fn today(s: &S, now: String) -> R<CashupsToday> {
    lists::need(&s.shop, M)?;
    let f = Fmt::of(&s.shop)?;
    let today = day(&now);
    s.shop.db(|c| {
        let (loc, bname) = branch(s, c)?;
        let stale = find(
            c,
            "location_id = ?1 AND close_date IS NULL AND deleted = 0 AND substr(open_date, 1, 10) < ?2
             ORDER BY open_date LIMIT 1",
            params![loc, today],
        )?
        .pop();
        let rows = find(
            c,
            "location_id = ?1 AND deleted = 0 AND substr(open_date, 1, 10) = ?2 ORDER BY shift, cashup_id",
            params![loc, today],
        )?;
        let n = rows
            .iter()
            .map(|r| r.shift)
            .max()
            .unwrap_or(0)
            .max(shifts_per_day(c)?);
        let mut shifts = vec![];
        let mut buttons = vec![];
        let mut prev_closed = true;
        for k in 1..=n {
            let cu = rows.iter().rev().find(|r| r.shift == k);
            let mut card = ShiftCard {
                shift: k,
                state: "none".into(),
                waits_for: None,
                cashup_id: None,
                open_amount_text: String::new(),
                opened_at_text: String::new(),
                opened_by: String::new(),
                expected_text: String::new(),
                counted_text: String::new(),
                closed_at_text: String::new(),
                closed_by: String::new(),
                gcash: None,
                wallets: vec![],
                verdict: None,
            };
            match cu {
                Some(cu) => {
                    let x = sums(c, &f, cu, &now)?;
                    let closed = cu.close_date.is_some();
                    card.state = if closed { "closed" } else { "open" }.into();
                    card.cashup_id = Some(cu.id);
                    card.open_amount_text = f.m(cu.open_cash);
                    card.opened_at_text = f.when(&cu.open_date);
                    card.opened_by = name(c, Some(cu.open_by))?;
                    card.expected_text = f.m(x.expected(cu));
                    if closed {
                        card.counted_text = f.m(cu.cash);
                        card.closed_at_text = f.when(cu.close_date.as_deref().unwrap_or(""));
                        card.closed_by = name(c, cu.close_by)?;
                        card.verdict = Some(verdict(&f, Some(cu.cash), x.expected(cu)));
                    } else if stale.is_none() {
                        buttons.push(ShiftButton {
                            closing: true,
                            shift: k,
                            cashup_id: Some(cu.id),
                        });
                    }
                    prev_closed = closed;
                }
                None => {
                    if !prev_closed {
                        card.waits_for = Some(k - 1);
                    } else if buttons.is_empty() && stale.is_none() {
                        buttons.push(ShiftButton {
                            closing: false,
                            shift: k,
                            cashup_id: None,
                        });
                    }
                    prev_closed = false;
                }
            }
            shifts.push(card);
        }
        let done = shifts.iter().all(|s| s.state == "closed");
        Ok(CashupsToday {
            day_text: f.day(&today),
            branch: Some(Choice {
                value: loc.to_string(),
                name: bname,
            }),
            branches: branches(c)?
                .into_iter()
                .map(|(id, name)| Choice {
                    value: id.to_string(),
                    name,
                })
                .collect(),
            stale: match stale {
                Some(cu) => Some(StaleShiftCard {
                    cashup_id: cu.id,
                    shift: cu.shift,
                    day_text: f.day(&cu.open_date),
                    amount_text: f.m(cu.open_cash),
                    opened_by: name(c, Some(cu.open_by))?,
                }),
                None => None,
            },
            buttons,
            done,
            shifts,
            ewallets_none: true,
            ewallets_can_settings: false,
            ewallets_here: false,
        })
    })
}

pub fn choose_branch(s: &S, location_id: i64, now: String) -> R<CashupsToday> {
    lists::need(&s.shop, M)?;
    s.shop.db(|c| {
        if !lists::exists(
            c,
            "SELECT 1 FROM branches WHERE location_id = ?1 AND deleted = 0",
            [location_id],
        )? {
            return Err(PosException::Invalid {
                detail: format!("no branch {location_id}"),
            });
        }
        db::set(
            c,
            "meta",
            &format!("cashups_branch_{}", s.shop.person_id),
            &location_id.to_string(),
        )
    })?;
    today(s, now)
}

/// The next shift number at `loc` today.
fn next_shift(c: &Connection, loc: i64, now: &str) -> R<i64> {
    c.query_row(
        "SELECT coalesce(max(shift), 0) + 1 FROM cashups WHERE location_id = ?1 AND deleted = 0
         AND substr(open_date, 1, 10) = ?2",
        params![loc, day(now)],
        |r| r.get(0),
    )
    .map_err(err)
}

fn opening(s: &S, c: &Connection, f: &Fmt, now: &str, amount: &str) -> R<OpeningForm> {
    let (loc, bname) = branch(s, c)?;
    let last: Option<i64> = c
        .query_row(
            "SELECT closed_amount_cash FROM cashups WHERE location_id = ?1 AND deleted = 0
             AND close_date IS NOT NULL ORDER BY close_date DESC LIMIT 1",
            [loc],
            |r| r.get(0),
        )
        .optional()
        .map_err(err)?;
    Ok(OpeningForm {
        shift: next_shift(c, loc, now)?,
        branch_name: bname,
        blocked: open_at(c, loc)?.map(|cu| cu.shift),
        amount_text: amount.into(),
        default_text: last.map(|v| f.dec(v)).unwrap_or_default(),
        who: lists::person_name(c, s.shop.person_id)?,
        when_text: f.when(now),
        errors: vec![],
        currency_symbol: f.style.symbol.clone(),
        currency_after: false,
        wallets: vec![],
    })
}

pub fn opening_form(s: &S, now: String) -> R<OpeningForm> {
    lists::need(&s.shop, M)?;
    let f = Fmt::of(&s.shop)?;
    s.shop.db(|c| opening(s, c, &f, &now, ""))
}

pub fn open_shift(s: &S, amount: String, now: String) -> R<OpenShiftResult> {
    lists::need(&s.shop, M)?;
    let f = Fmt::of(&s.shop)?;
    s.shop.db(|c| {
        let mut form = opening(s, c, &f, &now, &amount)?;
        let v = match f.parse(&amount) {
            _ if form.blocked.is_some() => None,
            Ok(Some(v)) if v >= 0 => Some(v),
            Ok(None) => {
                form.errors.push(form_error(
                    "open_amount_cash",
                    "rpos_cashups_amount_required",
                    &[],
                ));
                None
            }
            _ => {
                form.errors
                    .push(form_error("open_amount_cash", "cashups_amount_number", &[]));
                None
            }
        };
        let Some(v) = v else {
            if let Some(b) = form.blocked {
                let mut e = form_error("_", "rpos_cashups_already_open", &[]);
                e.args = vec![WordPart {
                    key: String::new(),
                    args: vec![],
                    text: b.to_string(),
                }];
                form.errors.push(e);
            }
            return Ok(OpenShiftResult::Refused { form });
        };
        let (loc, _) = branch(s, c)?;
        c.execute(
            "INSERT INTO cashups (location_id, shift, open_date, open_employee_id, open_amount_cash)
             VALUES (?1, ?2, ?3, ?4, ?5)",
            params![loc, form.shift, now, s.shop.person_id, v],
        )
        .map_err(err)?;
        Ok(OpenShiftResult::Opened {
            cashup_id: c.last_insert_rowid(),
            toast: toast(true, "rpos_cashups_opened", &[&form.shift.to_string()]),
        })
    })
}

/// The closing form for `cu` with what was typed; `check` adds the errors a close would meet.
fn closing(
    c: &Connection,
    f: &Fmt,
    cu: &Cu,
    typed: Option<&ClosingFields>,
    now: &str,
    check: bool,
) -> R<(ClosingForm, Option<(i64, Vec<(i64, i64)>, Option<i64>)>)> {
    let open = cu.close_date.is_none();
    let mut errors = vec![];
    let stored = ClosingFields {
        closed_amount_cash: if open { String::new() } else { f.dec(cu.cash) },
        denominations: typed_counts(&cu.counts),
        gcash_counted: gcash_closed(c, cu)?.map(|v| f.dec(v)).unwrap_or_default(),
        remark: cu.description.clone(),
    };
    let t = typed.filter(|_| open).unwrap_or(&stored);
    let (lines, pieces, total) = count(f, &t.denominations, &mut errors);
    let locked = !pieces.is_empty();
    let counted = if locked {
        Some(total)
    } else {
        match f.parse(&t.closed_amount_cash) {
            Ok(Some(v)) if v >= 0 => Some(v),
            Ok(None) => {
                if check {
                    errors.push(form_error(
                        "closed_amount_cash",
                        "rpos_cashups_counted_required",
                        &[],
                    ));
                }
                None
            }
            _ => {
                errors.push(form_error(
                    "closed_amount_cash",
                    "cashups_amount_number",
                    &[],
                ));
                None
            }
        }
    };
    let g = match f.parse(&t.gcash_counted) {
        Ok(v) if v.unwrap_or(0) >= 0 => v,
        _ => {
            errors.push(form_error("gcash_counted", "cashups_amount_number", &[]));
            None
        }
    };
    if check && !open {
        errors.push(form_error("_", "rpos_cashups_already_closed", &[]));
    }
    let x = sums(c, f, cu, now)?;
    let mut fig = figures(f, cu, &x, counted);
    fig.gcash = gcash(c, f, &x, g)?;
    let state = fig.verdict.state.clone();
    let ok = errors.is_empty();
    Ok((
        ClosingForm {
            cashup_id: Some(cu.id),
            shift: cu.shift,
            still_open: open,
            opening_text: f.m(cu.open_cash),
            opened_text: f.when(&cu.open_date),
            opened_by: name(c, Some(cu.open_by))?,
            counted_text: if locked {
                f.dec(total)
            } else {
                t.closed_amount_cash.clone()
            },
            locked,
            denominations: lines,
            count_total: f.m(total),
            gcash_asked: fig.gcash.is_some(),
            gcash_text: t.gcash_counted.clone(),
            figures: fig,
            remark: t.remark.clone(),
            remark_shown: state == "short" || state == "over",
            state,
            errors,
            wallets: vec![],
            currency_symbol: f.style.symbol.clone(),
            currency_after: false,
        },
        counted.filter(|_| ok).map(|v| (v, pieces, g)),
    ))
}

pub fn closing_form(
    s: &S,
    cashup_id: i64,
    fields: Option<ClosingFields>,
    now: String,
) -> R<ClosingForm> {
    lists::need(&s.shop, M)?;
    let f = Fmt::of(&s.shop)?;
    s.shop.db(|c| {
        let cu = load(c, cashup_id)?;
        Ok(closing(c, &f, &cu, fields.as_ref(), &now, false)?.0)
    })
}

pub fn close_shift(
    s: &S,
    cashup_id: i64,
    fields: ClosingFields,
    now: String,
) -> R<CloseShiftResult> {
    lists::need(&s.shop, M)?;
    let f = Fmt::of(&s.shop)?;
    s.shop.db(|c| {
        let cu = load(c, cashup_id)?;
        let (form, ok) = closing(c, &f, &cu, Some(&fields), &now, true)?;
        let Some((counted, pieces, g)) = ok else {
            return Ok(CloseShiftResult::Refused { form });
        };
        let x = sums(c, &f, &cu, &now)?;
        let other = |t: &str| -> i64 {
            x.other
                .iter()
                .filter(|o| o.0.contains(t))
                .map(|o| o.1)
                .sum()
        };
        c.execute(
            "UPDATE cashups SET close_date = ?1, close_employee_id = ?2, closed_amount_cash = ?3,
             closed_amount_card = ?4, closed_amount_check = ?5, closed_amount_due = ?6, description = ?7,
             counts = ?8, note = ?9 WHERE cashup_id = ?10",
            params![
                now,
                s.shop.person_id,
                counted,
                other("Card"),
                other("Check"),
                other("Due"),
                fields.remark.trim(),
                serde_json::to_string(&pieces).unwrap_or_default(),
                !fields.remark.trim().is_empty(),
                cu.id
            ],
        )
        .map_err(err)?;
        if let Some(g) = g {
            db::set(c, "meta", &format!("cashup_gcash_{}", cu.id), &g.to_string())?;
        }
        Ok(CloseShiftResult::Closed {
            cashup_id: cu.id,
            toast: toast(true, "rpos_cashups_closed", &[&cu.shift.to_string()]),
        })
    })
}

pub fn list(s: &S, query: CashupsQuery, now: String) -> R<CashupsList> {
    lists::need(&s.shop, M)?;
    let f = Fmt::of(&s.shop)?;
    let d = day(&now);
    let start = Some(query.start_date.clone())
        .filter(|v| !v.is_empty())
        .unwrap_or(d.clone());
    let end = Some(query.end_date.clone())
        .filter(|v| !v.is_empty())
        .unwrap_or(d);
    let status = match query.status.as_str() {
        "archived" | "all" => query.status.clone(),
        _ => "active".to_string(),
    };
    let mut from = "FROM cashups cu LEFT JOIN people op ON op.person_id = cu.open_employee_id
        LEFT JOIN people cp ON cp.person_id = cu.close_employee_id
        WHERE substr(cu.open_date, 1, 10) BETWEEN ? AND ?"
        .to_string();
    from += match status.as_str() {
        "archived" => " AND cu.deleted = 1",
        "all" => "",
        _ => " AND cu.deleted = 0",
    };
    let filters: Vec<String> = query
        .filters
        .iter()
        .filter(|k| *k == "open_only")
        .cloned()
        .collect();
    if !filters.is_empty() {
        from += " AND cu.close_date IS NULL";
    }
    let total = "(cu.closed_amount_cash + cu.closed_amount_due + cu.closed_amount_card + cu.closed_amount_check)";
    let sorts = [
        ("cashup_id", "cu.cashup_id"),
        ("open_date", "cu.open_date"),
        ("open_employee", "op.last_name COLLATE NOCASE"),
        ("open_amount_cash", "cu.open_amount_cash"),
        ("transfer_amount_cash", "cu.transfer_amount_cash"),
        ("close_date", "cu.close_date"),
        ("close_employee", "cp.last_name COLLATE NOCASE"),
        ("closed_amount_cash", "cu.closed_amount_cash"),
        ("closed_amount_due", "cu.closed_amount_due"),
        ("closed_amount_card", "cu.closed_amount_card"),
        ("closed_amount_check", "cu.closed_amount_check"),
        ("closed_amount_total", total),
    ];
    let spec = Spec {
        select: "cu.cashup_id",
        from: &from,
        search: &[
            "op.first_name || ' ' || op.last_name",
            "cp.first_name || ' ' || cp.last_name",
            "cu.description",
        ],
        sorts: &sorts,
        default: "cu.open_date DESC, cu.cashup_id DESC",
    };
    let size = lists::page_size(&s.shop)?;
    let p = s.shop.db(|c| {
        let p = lists::fetch(
            c,
            &spec,
            query!(query),
            size,
            vec![Value::Text(start.clone()), Value::Text(end.clone())],
            |r| r.get::<_, i64>(0),
        )?;
        let mut rows = vec![];
        for id in &p.rows {
            let cu = load(c, *id)?;
            let x = sums(c, &f, &cu, &now)?;
            let closed = cu.close_date.is_some();
            let v = verdict(&f, closed.then_some(cu.cash), x.expected(&cu));
            let diff = cu.cash - x.expected(&cu);
            rows.push(CashupListRow {
                cashup_id: cu.id,
                open_date_text: f.when(&cu.open_date),
                opened_by: name(c, Some(cu.open_by))?,
                open_amount_text: f.m(cu.open_cash),
                transfer_text: f.m(cu.transfer),
                open: !closed,
                close_date_text: cu
                    .close_date
                    .as_deref()
                    .map(|d| f.when(d))
                    .unwrap_or_default(),
                closed_by: name(c, cu.close_by)?,
                closed_amount_text: if closed { f.m(cu.cash) } else { String::new() },
                verdict: v,
                wallet_verdict: None,
                note: cu.note,
                due_text: f.m(cu.due),
                card_text: f.m(cu.card),
                check_text: f.m(cu.check),
                total_text: f.m(cu.cash + cu.due + cu.card + cu.check),
                change: if closed { f.m(diff) } else { String::new() },
            });
        }
        Ok(paged_rows(p, rows))
    })?;
    let filtered = !filters.is_empty() || status != "active";
    Ok(CashupsList {
        start_date: start,
        end_date: end,
        filters,
        status,
        filtered,
        ..p
    })
}

fn paged_rows(p: lists::Paged<i64>, rows: Vec<CashupListRow>) -> CashupsList {
    CashupsList {
        rows,
        total: p.total,
        sort: p.sort,
        order: p.order,
        sorted: p.sorted,
        search: p.search,
        limit: p.limit,
        offset: p.offset,
        page: p.page,
        pages: p.pages,
        page_links: p.page_links,
        page_sizes: p.page_sizes,
        narrowed: p.narrowed,
        start_date: String::new(),
        end_date: String::new(),
        filters: vec![],
        status: String::new(),
        filtered: false,
    }
}

fn people(c: &Connection) -> R<Vec<Choice>> {
    let mut st = c
        .prepare(
            "SELECT person_id, trim(first_name || ' ' || last_name) FROM people
             WHERE deleted = 0 AND role <> '' ORDER BY first_name, last_name",
        )
        .map_err(err)?;
    let v = st
        .query_map([], |r| {
            Ok(Choice {
                value: r.get::<_, i64>(0)?.to_string(),
                name: r.get(1)?,
            })
        })
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    Ok(v)
}

fn fields_of(f: &Fmt, cu: &Cu) -> CashupFields {
    CashupFields {
        open_date: cu.open_date.clone(),
        close_date: cu.close_date.clone().unwrap_or_default(),
        open_employee_id: cu.open_by.to_string(),
        close_employee_id: cu.close_by.map(|v| v.to_string()).unwrap_or_default(),
        open_amount_cash: f.dec(cu.open_cash),
        transfer_amount_cash: f.dec(cu.transfer),
        closed_amount_cash: f.dec(cu.cash),
        closed_amount_due: f.dec(cu.due),
        closed_amount_card: f.dec(cu.card),
        closed_amount_check: f.dec(cu.check),
        note: cu.note,
        description: cu.description.clone(),
        denominations: Some(typed_counts(&cu.counts)),
    }
}

/// Reads typed fields over `base`; errors name the fields.
fn apply(f: &Fmt, base: &Cu, t: &CashupFields, errors: &mut Vec<FormError>) -> (Cu, i64) {
    let mut cu = base.clone();
    let mut amount = |field: &str, text: &str| -> i64 {
        match f.parse(text) {
            Ok(v) => v.unwrap_or(0),
            Err(()) => {
                errors.push(form_error(field, "cashups_amount_number", &[]));
                0
            }
        }
    };
    cu.open_cash = amount("open_amount_cash", &t.open_amount_cash);
    cu.transfer = amount("transfer_amount_cash", &t.transfer_amount_cash);
    cu.cash = amount("closed_amount_cash", &t.closed_amount_cash);
    cu.due = amount("closed_amount_due", &t.closed_amount_due);
    cu.card = amount("closed_amount_card", &t.closed_amount_card);
    cu.check = amount("closed_amount_check", &t.closed_amount_check);
    let (_, pieces, total) = count(f, t.denominations.as_deref().unwrap_or(&[]), errors);
    if !pieces.is_empty() {
        cu.cash = total;
    }
    cu.counts = pieces;
    cu.note = t.note;
    cu.description = t.description.trim().into();
    cu.open_date = t.open_date.trim().into();
    cu.close_date = Some(t.close_date.trim().to_string()).filter(|d| !d.is_empty());
    cu.open_by = t.open_employee_id.parse().unwrap_or(0);
    cu.close_by = t.close_employee_id.parse().ok();
    (cu, total)
}

fn reconcile(
    c: &Connection,
    f: &Fmt,
    cu: &Cu,
    now: &str,
    typed: &[DenominationTyped],
) -> R<ReconcilePanel> {
    let (lines, _, total) = count(f, typed, &mut vec![]);
    let x = sums(c, f, cu, now)?;
    Ok(ReconcilePanel {
        figures: Some(figures(f, cu, &x, cu.close_date.as_ref().map(|_| cu.cash))),
        denominations: lines,
        count_total: f.m(total),
        slip: cu.close_date.is_some(),
    })
}

fn editor(
    c: &Connection,
    f: &Fmt,
    id: Option<i64>,
    cu: &Cu,
    fields: CashupFields,
    now: &str,
) -> R<CashupForm> {
    let typed = fields.denominations.clone().unwrap_or_default();
    let people = people(c)?;
    Ok(CashupForm {
        cashup_id: id,
        total_text: f.m(cu.cash + cu.due + cu.card + cu.check),
        errors: vec![],
        open_employees: people.clone(),
        close_employees: people,
        currency_symbol: f.style.symbol.clone(),
        currency_after: false,
        date_format: f.date.clone(),
        open_date_iso: cu.open_date.clone(),
        close_date_iso: cu.close_date.clone().unwrap_or_default(),
        reconcile: match id {
            Some(_) => Some(reconcile(c, f, cu, now, &typed)?),
            None => None,
        },
        counted_locked: !cu.counts.is_empty(),
        closing: id.is_some() && cu.close_date.is_none(),
        fields,
    })
}

fn blank(s: &S, c: &Connection, now: &str) -> R<Cu> {
    Ok(Cu {
        location: branch(s, c)?.0,
        shift: 1,
        open_date: now.into(),
        open_by: s.shop.person_id,
        ..Default::default()
    })
}

pub fn form(s: &S, cashup_id: Option<i64>, now: String) -> R<CashupFormResult> {
    lists::need(&s.shop, M)?;
    if !corrects(s)? {
        return Ok(CashupFormResult::Refused {
            toast: toast(false, "rpos_cashups_no_corrections", &[]),
        });
    }
    let f = Fmt::of(&s.shop)?;
    s.shop.db(|c| {
        let cu = match cashup_id {
            Some(id) => load(c, id)?,
            None => blank(s, c, &now)?,
        };
        let fields = fields_of(&f, &cu);
        Ok(CashupFormResult::Shown {
            form: editor(c, &f, cashup_id, &cu, fields, &now)?,
        })
    })
}

pub fn typed(s: &S, cashup_id: Option<i64>, fields: CashupFields, now: String) -> R<CashupTyped> {
    lists::need(&s.shop, M)?;
    let f = Fmt::of(&s.shop)?;
    s.shop.db(|c| {
        let base = match cashup_id {
            Some(id) => load(c, id)?,
            None => blank(s, c, &now)?,
        };
        let (cu, total) = apply(&f, &base, &fields, &mut vec![]);
        let typed = fields.denominations.clone().unwrap_or_default();
        Ok(CashupTyped {
            total_text: f.m(cu.cash + cu.due + cu.card + cu.check),
            reconcile: match cashup_id {
                Some(_) => Some(reconcile(c, &f, &cu, &now, &typed)?),
                None => None,
            },
            locked: !cu.counts.is_empty(),
            count_total: f.m(total),
        })
    })
}

pub fn save(s: &S, cashup_id: Option<i64>, fields: CashupFields, now: String) -> R<CashupSaved> {
    lists::need(&s.shop, M)?;
    if !corrects(s)? {
        return Ok(CashupSaved::NotAllowed {
            toast: toast(false, "rpos_cashups_no_corrections", &[]),
        });
    }
    let f = Fmt::of(&s.shop)?;
    s.shop.db(|c| {
        let base = match cashup_id {
            Some(id) => load(c, id)?,
            None => blank(s, c, &now)?,
        };
        let mut errors = vec![];
        let (cu, _) = apply(&f, &base, &fields, &mut errors);
        let stamp = |d: &str| d.len() >= 10 && d.as_bytes()[4] == b'-' && d.as_bytes()[7] == b'-';
        if !stamp(&cu.open_date) {
            errors.push(form_error("open_date", "cashups_date_required", &[]));
        }
        if cu.close_date.as_deref().is_some_and(|d| !stamp(d) || d < cu.open_date.as_str()) {
            errors.push(form_error("close_date", "rpos_cashups_close_before_open", &[]));
        }
        if !lists::exists(c, "SELECT 1 FROM people WHERE person_id = ?1", [cu.open_by])? {
            errors.push(form_error("open_employee_id", "cashups_employee_required", &[]));
        }
        if cu.close_date.is_some() && cu.close_by.is_none() {
            errors.push(form_error("close_employee_id", "cashups_employee_required", &[]));
        }
        // A closed cash-up keeps a count, as the close form asks for one.
        if cu.close_date.is_some()
            && cu.counts.is_empty()
            && f.parse(&fields.closed_amount_cash) == Ok(None)
        {
            errors.push(form_error("closed_amount_cash", "rpos_cashups_counted_required", &[]));
        }
        if !errors.is_empty() {
            let mut form = editor(c, &f, cashup_id, &cu, fields, &now)?;
            form.errors = errors;
            return Ok(CashupSaved::Refused {
                form,
                toast: Some(toast(false, "cashups_error_adding_updating", &[])),
            });
        }
        let p = params![
            cu.location,
            cu.shift,
            cu.open_date,
            cu.open_by,
            cu.open_cash,
            cu.transfer,
            cu.close_date,
            cu.close_by,
            cu.cash,
            cu.due,
            cu.card,
            cu.check,
            cu.note,
            cu.description,
            serde_json::to_string(&cu.counts).unwrap_or_default(),
        ];
        let cols = "location_id, shift, open_date, open_employee_id, open_amount_cash, transfer_amount_cash,
            close_date, close_employee_id, closed_amount_cash, closed_amount_due, closed_amount_card,
            closed_amount_check, note, description, counts";
        let id = match cashup_id {
            Some(id) => {
                c.execute(
                    "UPDATE cashups SET location_id = ?1, shift = ?2, open_date = ?3, open_employee_id = ?4,
                     open_amount_cash = ?5, transfer_amount_cash = ?6, close_date = ?7, close_employee_id = ?8,
                     closed_amount_cash = ?9, closed_amount_due = ?10, closed_amount_card = ?11,
                     closed_amount_check = ?12, note = ?13, description = ?14, counts = ?15 WHERE cashup_id = ?16",
                    rusqlite::params_from_iter(p.iter().copied().chain([&id as &dyn rusqlite::ToSql])),
                )
                .map_err(err)?;
                id
            }
            None => {
                c.execute(
                    &format!("INSERT INTO cashups ({cols}) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15)"),
                    p,
                )
                .map_err(err)?;
                c.last_insert_rowid()
            }
        };
        let key = if cashup_id.is_some() {
            "cashups_successful_updating"
        } else {
            "cashups_successful_adding"
        };
        Ok(CashupSaved::Saved {
            cashup_id: id,
            toast: toast(true, key, &[]),
        })
    })
}

pub fn slip(s: &S, cashup_id: i64, now: String) -> R<CashupSlip> {
    lists::need(&s.shop, M)?;
    let f = Fmt::of(&s.shop)?;
    let info = shop::info(&s.shop)?;
    s.shop.db(|c| {
        let cu = load(c, cashup_id)?;
        let x = sums(c, &f, &cu, &now)?;
        let closed = cu.close_date.is_some();
        let total: i64 = cu.counts.iter().map(|(v, n)| v * n).sum();
        Ok(CashupSlip {
            cashup_id: cu.id,
            shop: info.name,
            address: info.address,
            shift: cu.shift,
            deleted: cu.deleted,
            opened_text: f.when(&cu.open_date),
            opened_by: name(c, Some(cu.open_by))?,
            open: !closed,
            closed_text: cu
                .close_date
                .as_deref()
                .map(|d| f.when(d))
                .unwrap_or_default(),
            closed_by: name(c, cu.close_by)?,
            figures: DrawerFigures {
                gcash: gcash(c, &f, &x, gcash_closed(c, &cu)?)?,
                ..figures(&f, &cu, &x, closed.then_some(cu.cash))
            },
            count: cu
                .counts
                .iter()
                .map(|(v, n)| SlipCountLine {
                    label: denomination_label(&f, *v),
                    pieces: *n,
                    amount_text: f.m(v * n),
                })
                .collect(),
            count_total_text: if cu.counts.is_empty() {
                String::new()
            } else {
                f.m(total)
            },
            wallets: vec![],
            description: cu.description,
            printed_text: f.when(&now),
        })
    })
}

fn mark(s: &S, ids: &[i64], deleted: bool) -> R<i64> {
    lists::need(&s.shop, M)?;
    if !corrects(s)? {
        return Err(PosException::NoPermission {
            module: "reports".into(),
            can_grant_self: s.shop.may("employees")?,
        });
    }
    s.shop.db(|c| {
        let mut n = 0;
        for id in ids {
            n += c
                .execute(
                    "UPDATE cashups SET deleted = ?1 WHERE cashup_id = ?2 AND deleted <> ?1",
                    params![deleted, id],
                )
                .map_err(err)? as i64;
        }
        Ok(n)
    })
}

pub fn delete(s: &S, cashup_ids: Vec<i64>, _now: String) -> R<CashupsDeleted> {
    let done = mark(s, &cashup_ids, true)?;
    Ok(CashupsDeleted {
        done,
        toast: lists::deleted(M, done),
    })
}

pub fn restore(s: &S, cashup_ids: Vec<i64>, _now: String) -> R<CashupsDeleted> {
    let done = mark(s, &cashup_ids, false)?;
    Ok(CashupsDeleted {
        done,
        toast: toast(
            done > 0,
            if done > 0 {
                "cashups_successful_restored"
            } else {
                "cashups_cannot_be_restored"
            },
            &[&done.to_string()],
        ),
    })
}

/// The drawer of the open shift, with `typed` kept and `errors` shown.
fn drawer_of(
    s: &S,
    c: &Connection,
    f: &Fmt,
    typed: Option<DrawerMoveFields>,
    errors: Vec<FormError>,
    said: Option<Toast>,
    info: bool,
) -> R<DrawerResult> {
    let (loc, _) = branch(s, c)?;
    let Some(cu) = open_at(c, loc)? else {
        return Ok(DrawerResult::Refused {
            toast: toast(false, "rpos_cashups_drawer_no_shift", &[]),
        });
    };
    let t = typed.unwrap_or(DrawerMoveFields {
        direction: "in".into(),
        amount: String::new(),
        reason: "fund".into(),
        note: String::new(),
    });
    let all = moves(c, f, cu.id)?;
    let net: i64 = all
        .iter()
        .filter(|m| !m.1.voided)
        .map(|m| if m.1.direction == "in" { m.0 } else { -m.0 })
        .sum();
    Ok(DrawerResult::Shown {
        form: DrawerForm {
            cashup_id: Some(cu.id),
            shift: cu.shift,
            direction: t.direction,
            amount: t.amount,
            reason: t.reason,
            note: t.note,
            errors,
            moves: all.into_iter().map(|m| m.1).collect(),
            total_text: f.m(net),
            currency_symbol: f.style.symbol.clone(),
            currency_after: false,
        },
        toast: said,
        info,
    })
}

pub fn drawer(s: &S, _now: String) -> R<DrawerResult> {
    lists::need(&s.shop, M)?;
    let f = Fmt::of(&s.shop)?;
    s.shop
        .db(|c| drawer_of(s, c, &f, None, vec![], None, false))
}

pub fn drawer_save(s: &S, fields: DrawerMoveFields, now: String) -> R<DrawerResult> {
    lists::need(&s.shop, M)?;
    let f = Fmt::of(&s.shop)?;
    s.shop.db(|c| {
        let mut errors = vec![];
        let amount = match f.parse(&fields.amount) {
            Ok(Some(v)) if v > 0 => v,
            _ => {
                errors.push(form_error(
                    "amount",
                    "rpos_cashups_drawer_amount_positive",
                    &[],
                ));
                0
            }
        };
        let reason = if REASONS.contains(&fields.reason.as_str()) {
            fields.reason.clone()
        } else {
            "other".to_string()
        };
        if reason == "other" && fields.note.trim().is_empty() {
            errors.push(form_error("note", "rpos_cashups_drawer_note_required", &[]));
        }
        let (loc, _) = branch(s, c)?;
        let cu = open_at(c, loc)?;
        if !errors.is_empty() || cu.is_none() {
            return drawer_of(s, c, &f, Some(fields), errors, None, false);
        }
        let dir = if fields.direction == "out" {
            "out"
        } else {
            "in"
        };
        c.execute(
            "INSERT INTO cash_moves (cashup_id, direction, amount, reason, note, at, person_id)
             VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)",
            params![
                cu.map(|c| c.id),
                dir,
                amount,
                reason,
                fields.note.trim(),
                now,
                s.shop.person_id
            ],
        )
        .map_err(err)?;
        let said = toast(
            true,
            &format!("rpos_cashups_drawer_saved_{dir}"),
            &[&f.m(amount)],
        );
        drawer_of(s, c, &f, None, vec![], Some(said), false)
    })
}

pub fn drawer_void(s: &S, move_id: i64, reason: String, _now: String) -> R<DrawerResult> {
    lists::need(&s.shop, M)?;
    let f = Fmt::of(&s.shop)?;
    s.shop.db(|c| {
        if reason.trim().is_empty() {
            let e = form_error(&format!("void_{move_id}"), "rpos_cashups_drawer_void_reason", &[]);
            return drawer_of(s, c, &f, None, vec![e], None, false);
        }
        let n = c
            .execute(
                "UPDATE cash_moves SET voided = 1, void_reason = ?1 WHERE move_id = ?2 AND voided = 0
                 AND cashup_id IN (SELECT cashup_id FROM cashups WHERE close_date IS NULL)",
                params![reason.trim(), move_id],
            )
            .map_err(err)?;
        let said = if n > 0 {
            toast(true, "rpos_cashups_drawer_voided", &[])
        } else {
            toast(false, "rpos_cashups_drawer_not_voided", &[])
        };
        drawer_of(s, c, &f, None, vec![], Some(said), n > 0)
    })
}
