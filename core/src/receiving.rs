//! Receiving: each person's open receiving (kept in `receiving_carts`), receive from a supplier,
//! return to a supplier, requisition between branches, the slips, and the delivery drafts queue.
use crate::db::{self, err};
use crate::lists::{money_style, need, person_name, tx};
use crate::money::{format_money, format_quantity, parse_amount, to_decimal};
use crate::*;
use rusqlite::{params, Connection, OptionalExtension};
use serde::{Deserialize, Serialize};

type S = ReceivingSession;
const M: &str = "receivings";
const PAYMENT_TYPES: &[&str] = &["Cash", "Check", "Debit Card", "Credit Card", "Due"];
const TABS: &[&str] = &["pending", "approved", "rejected"];
/// A pending draft older than this many days is overdue.
const OVERDUE_DAYS: i64 = 3;

#[derive(Serialize, Deserialize, Clone)]
struct Line {
    line: i64,
    item_id: i64,
    location: i64,
    /// Thousandths of a pack; the quantity is packs x pack_size.
    packs: i64,
    pack_size: i64,
    cost: i64,
    srp: i64,
    /// Hundredths of a percent, or centavos off each unit when `fixed`.
    discount: i64,
    fixed: bool,
    description: String,
    serial: String,
    expiry: String,
}

#[derive(Serialize, Deserialize, Clone)]
struct Cart {
    mode: ReceivingMode,
    source: i64,
    destination: i64,
    supplier: Option<i64>,
    lines: Vec<Line>,
    next_line: i64,
    comment: String,
    reference: String,
    print: bool,
    /// Bumped by every change; a finish must name the version it saw.
    version: i64,
}

fn msg(key: &str, args: &[String]) -> PageMessage {
    PageMessage {
        key: key.into(),
        args: args.to_vec(),
        suffix: None,
    }
}

fn ask<T>(
    c: &Connection,
    sql: &str,
    p: impl rusqlite::Params,
    f: impl FnOnce(&rusqlite::Row) -> rusqlite::Result<T>,
) -> R<Option<T>> {
    c.query_row(sql, p, f).optional().map_err(err)
}

fn rows<T>(
    c: &Connection,
    sql: &str,
    p: impl rusqlite::Params,
    f: impl FnMut(&rusqlite::Row) -> rusqlite::Result<T>,
) -> R<Vec<T>> {
    let mut st = c.prepare(sql).map_err(err)?;
    let v = st.query_map(p, f).map_err(err)?.collect::<Result<_, _>>();
    v.map_err(err)
}

fn dec(v: i64, scale: u8) -> String {
    to_decimal(v, scale).unwrap_or_default()
}

/// Text without trailing decimal zeros: 1500 at scale 3 -> "1.5".
fn short(v: i64, scale: u8) -> String {
    let s = dec(v, scale);
    if s.contains('.') {
        s.trim_end_matches('0').trim_end_matches('.').into()
    } else {
        s
    }
}

fn qty(v: i64) -> String {
    format_quantity(v, 3).unwrap_or_default()
}

/// Quantity in thousandths of a line.
fn quantity(l: &Line) -> i64 {
    l.packs * l.pack_size / 1000
}

/// A line's total in centavos, after its discount.
fn line_total(l: &Line) -> i64 {
    let q = quantity(l);
    let gross = q * l.cost / 1000;
    if l.fixed {
        gross - q * l.discount / 1000
    } else {
        gross - gross * l.discount / 10000
    }
}

fn branches(c: &Connection) -> R<Vec<Branch>> {
    rows(
        c,
        "SELECT location_id, name FROM branches WHERE deleted = 0 ORDER BY location_id",
        [],
        |r| {
            Ok(Branch {
                location_id: r.get(0)?,
                name: r.get(1)?,
            })
        },
    )
}

fn stock(c: &Connection, item: i64, location: i64) -> R<i64> {
    Ok(ask(
        c,
        "SELECT thousandths FROM stock WHERE item_id = ?1 AND location_id = ?2",
        [item, location],
        |r| r.get(0),
    )?
    .unwrap_or(0))
}

/// Moves stock as items.rs does: the stock row and one inventory history row.
fn move_stock(
    c: &Connection,
    s: &S,
    item: i64,
    loc: i64,
    d: i64,
    now: &str,
    reason: &str,
    note: &str,
) -> R<()> {
    let old = stock(c, item, loc)?;
    c.execute(
        "INSERT OR REPLACE INTO stock (item_id, location_id, thousandths) VALUES (?1, ?2, ?3)",
        params![item, loc, old + d],
    )
    .map_err(err)?;
    c.execute(
        "INSERT INTO inventory (item_id, location_id, person_id, at, change, reason, comment)
         VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)",
        params![item, loc, s.shop.person_id, now, d, reason, note],
    )
    .map_err(err)?;
    Ok(())
}

fn new_cart(c: &Connection) -> R<Cart> {
    let b = branches(c)?;
    let source = b
        .first()
        .map(|b| b.location_id)
        .ok_or(PosException::NoLocation { module: M.into() })?;
    Ok(Cart {
        mode: ReceivingMode::Receive,
        source,
        destination: b.get(1).map(|b| b.location_id).unwrap_or(source),
        supplier: None,
        lines: vec![],
        next_line: 1,
        comment: String::new(),
        reference: String::new(),
        print: db::get(c, "config", "print_after_sale")?.as_deref() == Some("1"),
        version: 1,
    })
}

fn load(s: &S) -> R<Cart> {
    need(&s.shop, M)?;
    s.shop.db(|c| {
        let saved = ask(
            c,
            "SELECT cart FROM receiving_carts WHERE person_id = ?1",
            [s.shop.person_id],
            |r| r.get::<_, String>(0),
        )?;
        match saved.and_then(|j| serde_json::from_str(&j).ok()) {
            Some(cart) => Ok(cart),
            None => new_cart(c),
        }
    })
}

fn store(c: &Connection, person: i64, cart: &Cart) -> R<()> {
    let j = serde_json::to_string(cart).expect("cart json");
    c.execute(
        "INSERT OR REPLACE INTO receiving_carts VALUES (?1, ?2, datetime('now', 'localtime'))",
        params![person, j],
    )
    .map_err(err)
    .map(|_| ())
}

/// Loads the cart, changes it (an Err(message) leaves it as it was and shows the message),
/// saves it and answers the view.
fn change(
    s: &S,
    f: impl FnOnce(&Connection, &mut Cart) -> R<Result<(), PageMessage>>,
) -> R<ReceivingView> {
    let mut cart = load(s)?;
    let before = cart.clone();
    let r = s.shop.db(|c| {
        let r = f(c, &mut cart)?;
        if r.is_ok() {
            cart.version += 1;
            store(c, s.shop.person_id, &cart)?;
        }
        Ok(r)
    })?;
    match r {
        Ok(()) => view(s, &cart, None),
        Err(m) => view(s, &before, Some(m)),
    }
}

struct Item {
    number: String,
    name: String,
    cost: i64,
    price: i64,
    pack: i64,
    pack_name: String,
    serialized: bool,
}

fn item(c: &Connection, id: i64) -> R<Option<Item>> {
    ask(
        c,
        "SELECT coalesce(item_number, ''), name, cost_price, unit_price, receiving_quantity, pack_name, is_serialized
         FROM items WHERE item_id = ?1",
        [id],
        |r| {
            Ok(Item {
                number: r.get(0)?,
                name: r.get(1)?,
                cost: r.get(2)?,
                price: r.get(3)?,
                pack: r.get(4)?,
                pack_name: r.get(5)?,
                serialized: r.get(6)?,
            })
        },
    )
}

fn find_item(c: &Connection, code: &str) -> R<Option<i64>> {
    ask(
        c,
        "SELECT item_id FROM items WHERE deleted = 0 AND (item_number = ?1 OR CAST(item_id AS TEXT) = ?1
         OR lower(name) = lower(?1)) ORDER BY item_number = ?1 DESC LIMIT 1",
        [code],
        |r| r.get(0),
    )
}

fn add_line(
    c: &Connection,
    cart: &mut Cart,
    id: i64,
    packs: i64,
    pack: Option<i64>,
    cost: Option<i64>,
) -> R<bool> {
    let Some(it) = item(c, id)? else {
        return Ok(false);
    };
    let pack_size = pack.unwrap_or(it.pack.max(1));
    if let Some(l) = cart.lines.iter_mut().find(|l| {
        l.item_id == id
            && !it.serialized
            && l.pack_size == pack_size
            && cost.map_or(true, |v| v == l.cost)
    }) {
        l.packs += packs;
        return Ok(true);
    }
    cart.lines.push(Line {
        line: cart.next_line,
        item_id: id,
        location: cart.source,
        packs,
        pack_size,
        cost: cost.unwrap_or(it.cost),
        srp: it.price,
        discount: 0,
        fixed: false,
        description: String::new(),
        serial: String::new(),
        expiry: String::new(),
    });
    cart.next_line += 1;
    Ok(true)
}

// ---- views ----

fn style(s: &S) -> R<MoneyStyle> {
    money_style(&s.shop)
}

fn money(st: &MoneyStyle, v: i64) -> String {
    format_money(v, st.clone()).unwrap_or_default()
}

fn total(cart: &Cart) -> i64 {
    cart.lines.iter().map(line_total).sum()
}

fn view(s: &S, cart: &Cart, error: Option<PageMessage>) -> R<ReceivingView> {
    let st = style(s)?;
    let lines = s.shop.db(|c| {
        cart.lines
            .iter()
            .map(|l| {
                let t = line_total(l);
                Ok(ReceivingCartLine {
                    line: l.line,
                    item_id: l.item_id,
                    location: l.location,
                    description: l.description.clone(),
                    serial_number: l.serial.clone(),
                    expiry: l.expiry.clone(),
                    packs: short(l.packs, 3),
                    discount: (l.discount != 0).then(|| short(l.discount, 2)),
                    discount_kind: if l.fixed {
                        DiscountKind::Fixed
                    } else {
                        DiscountKind::Percent
                    },
                    in_stock: qty(stock(c, l.item_id, l.location)?),
                    cost: dec(l.cost, 2),
                    srp: dec(l.srp, 2),
                    pack_size: short(l.pack_size, 3),
                    total: dec(t, 2),
                    cost_text: money(&st, l.cost),
                    srp_text: money(&st, l.srp),
                    packs_text: qty(l.packs),
                    total_text: money(&st, t),
                })
            })
            .collect::<R<Vec<_>>>()
    })?;
    Ok(ReceivingView {
        mode: Some(cart.mode.clone()),
        total: dec(total(cart), 2),
        total_text: money(&st, total(cart)),
        reference: Some(cart.reference.clone()),
        error,
        receipt: None,
        lines,
    })
}

fn mode_key(m: &ReceivingMode) -> &'static str {
    match m {
        ReceivingMode::Receive => "receivings_receiving",
        ReceivingMode::Return => "receivings_return",
        ReceivingMode::Requisition => "receivings_requisition",
        ReceivingMode::Order => "receivings_order",
    }
}

fn mode_text(m: &ReceivingMode) -> &'static str {
    match m {
        ReceivingMode::Receive => "receive",
        ReceivingMode::Return => "return",
        ReceivingMode::Requisition => "requisition",
        ReceivingMode::Order => "order",
    }
}

fn may_price(s: &S) -> R<bool> {
    s.shop.may("items")
}

fn may_approve(s: &S) -> R<bool> {
    Ok(s.shop.may(M)? && s.shop.may("employees")?)
}

fn supplier_panel(c: &Connection, id: i64) -> R<Option<SupplierPanel>> {
    ask(
        c,
        "SELECT s.person_id, s.company_name, trim(p.first_name || ' ' || p.last_name), p.email,
         trim(s.address_1 || ' ' || s.address_2), trim(s.city || ' ' || s.state || ' ' || s.zip, ' ')
         FROM suppliers s JOIN people p ON p.person_id = s.person_id WHERE s.person_id = ?1",
        [id],
        |r| {
            let (company, name): (String, String) = (r.get(1)?, r.get(2)?);
            Ok(SupplierPanel {
                supplier_id: r.get(0)?,
                name: if company.is_empty() { name } else { company },
                email: r.get(3)?,
                address: r.get(4)?,
                location: r.get(5)?,
            })
        },
    )
}

pub fn screen(s: &S, now: String) -> R<ReceivingScreen> {
    let cart = load(s)?;
    let st = style(s)?;
    let (can_price, can_approve) = (may_price(s)?, may_approve(s)?);
    let (can_suppliers, can_items) = (s.shop.may("suppliers")?, s.shop.may("items")?);
    s.shop.db(|c| {
        let locations = branches(c)?;
        let many = locations.len() > 1;
        let mut modes = vec![ReceivingMode::Receive, ReceivingMode::Return];
        if many {
            modes.push(ReceivingMode::Requisition);
        }
        let mut lines = vec![];
        for l in &cart.lines {
            let it = item(c, l.item_id)?.unwrap_or(Item {
                number: String::new(),
                name: String::new(),
                cost: 0,
                price: 0,
                pack: 1000,
                pack_name: String::new(),
                serialized: false,
            });
            let mut packs = vec![PackChoice {
                value: "1".into(),
                label: "x1".into(),
            }];
            for p in [it.pack, l.pack_size] {
                if p != 1000 && !packs.iter().any(|c| c.value == short(p, 3)) {
                    let label = format!("x{} {}", short(p, 3), it.pack_name);
                    packs.push(PackChoice {
                        value: short(p, 3),
                        label: label.trim().into(),
                    });
                }
            }
            lines.push(ReceivingScreenLine {
                line: l.line,
                item_id: l.item_id,
                number: it.number,
                name: it.name,
                in_stock: msg(
                    "rpos_receivings_in_stock",
                    &[qty(stock(c, l.item_id, l.location)?)],
                ),
                cost_text: money(&st, l.cost),
                srp_text: money(&st, l.srp),
                cost_input: short(l.cost, 2),
                srp_input: short(l.srp, 2),
                quantity_input: short(l.packs, 3),
                packs,
                pack: short(l.pack_size, 3),
                total_text: money(&st, line_total(l)),
                is_serialized: it.serialized,
                description: l.description.clone(),
                serial_number: l.serial.clone(),
                expiry: l.expiry.clone(),
            });
        }
        let waiting: i64 = c
            .query_row(
                "SELECT COUNT(*) FROM receiving_drafts WHERE status = 'pending'",
                [],
                |r| r.get(0),
            )
            .map_err(err)?;
        Ok(ReceivingScreen {
            modes: modes
                .into_iter()
                .map(|m| ReceivingModeOption {
                    label_key: mode_key(&m).into(),
                    mode: m,
                })
                .collect(),
            show_locations: many,
            locations,
            source: cart.source,
            destination: cart.destination,
            lines,
            show_prices: cart.mode != ReceivingMode::Requisition,
            can_change_price: can_price,
            supplier: match cart.supplier {
                Some(id) => supplier_panel(c, id)?,
                None => None,
            },
            total_text: money(&st, total(&cart)),
            comment: cart.comment.clone(),
            reference: cart.reference.clone(),
            print_after_sale: cart.print,
            payment_options: PAYMENT_TYPES
                .iter()
                .map(|t| PaymentOption {
                    payment_type: t.to_string(),
                    label_key: None,
                })
                .collect(),
            cart_version: cart.version.to_string(),
            can_suppliers,
            can_items,
            today: now.get(..10).unwrap_or(&now).into(),
            order_mode: cart.mode == ReceivingMode::Order,
            can_approve,
            drafts_waiting: waiting,
            mode: cart.mode,
        })
    })
}

pub fn page(s: &S) -> R<ReceivingView> {
    view(s, &load(s)?, None)
}

// ---- changes ----

fn places(
    c: &Connection,
    cart: &mut Cart,
    source: i64,
    destination: i64,
) -> R<Result<(), PageMessage>> {
    let b = branches(c)?;
    let known = |id: i64| b.iter().any(|x| x.location_id == id);
    if source != 0 {
        if !known(source) {
            return Ok(Err(msg("rpos_receivings_no_location", &[])));
        }
        cart.source = source;
        for l in cart.lines.iter_mut() {
            l.location = source;
        }
    }
    if destination != 0 {
        if !known(destination) {
            return Ok(Err(msg("rpos_receivings_no_location", &[])));
        }
        cart.destination = destination;
    }
    if cart.destination == cart.source {
        if let Some(o) = b.iter().find(|x| x.location_id != cart.source) {
            cart.destination = o.location_id;
        }
    }
    Ok(Ok(()))
}

fn set_mode_in(cart: &mut Cart, mode: ReceivingMode) -> Result<(), PageMessage> {
    if mode == ReceivingMode::Order {
        return Err(msg("rpos_receivings_mode_unavailable", &[]));
    }
    cart.mode = mode;
    Ok(())
}

pub fn set_mode(s: &S, mode: ReceivingMode) -> R<ReceivingView> {
    change(s, |_, cart| Ok(set_mode_in(cart, mode)))
}

pub fn change_mode(s: &S, mode: ReceivingMode, source: i64, destination: i64) -> R<ReceivingView> {
    change(s, |c, cart| {
        if let Err(m) = set_mode_in(cart, mode) {
            return Ok(Err(m));
        }
        places(c, cart, source, destination)
    })
}

pub fn set_locations(s: &S, source: i64, destination: i64) -> R<()> {
    let v = change(s, |c, cart| places(c, cart, source, destination))?;
    match v.error {
        Some(_) => Err(PosException::Invalid {
            detail: "unknown branch".into(),
        }),
        None => Ok(()),
    }
}

/// "RECV 12" (or "12" in return mode when it is no item): that receiving's lines.
fn receipt_lines(c: &Connection, code: &str) -> R<Option<Vec<(i64, i64, i64, i64)>>> {
    let Some(id) = code
        .to_uppercase()
        .strip_prefix("RECV")
        .and_then(|n| n.trim().parse::<i64>().ok())
    else {
        return Ok(None);
    };
    let v = rows(
        c,
        "SELECT item_id, quantity, pack_size, cost_price FROM receivings_items WHERE receiving_id = ?1 ORDER BY line",
        [id],
        |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?, r.get(3)?)),
    )?;
    Ok((!v.is_empty()).then_some(v))
}

pub fn add_item(s: &S, item: String) -> R<ReceivingView> {
    let code = item.trim().to_string();
    change(s, |c, cart| {
        if let Some(id) = find_item(c, &code)? {
            add_line(c, cart, id, 1000, None, None)?;
            return Ok(Ok(()));
        }
        if cart.mode == ReceivingMode::Return {
            if let Some(v) = receipt_lines(c, &code)? {
                for (id, q, pack, cost) in v {
                    add_line(c, cart, id, q * 1000 / pack.max(1), Some(pack), Some(cost))?;
                }
                return Ok(Ok(()));
            }
        }
        Ok(Err(msg("no_items_match", &[code.clone()])))
    })
}

fn amount(text: &str, scale: u8) -> Option<i64> {
    parse_amount(text.into(), scale).ok()
}

pub fn add_item_id(s: &S, item_id: i64, packs: String, pack_size: String, cost: String) -> R<bool> {
    let bad = |t: &str| PosException::Invalid {
        detail: format!("'{}' is not a number", t.trim()),
    };
    let p = if packs.trim().is_empty() {
        Some(1000)
    } else {
        amount(&packs, 3)
    };
    let p = p.filter(|v| *v > 0).ok_or_else(|| bad(&packs))?;
    let size = if pack_size.trim().is_empty() {
        None
    } else {
        Some(
            amount(&pack_size, 3)
                .filter(|v| *v > 0)
                .ok_or_else(|| bad(&pack_size))?,
        )
    };
    let cost = if cost.trim().is_empty() {
        None
    } else {
        Some(
            amount(&cost, 2)
                .filter(|v| *v >= 0)
                .ok_or_else(|| bad(&cost))?,
        )
    };
    let mut added = false;
    change(s, |c, cart| {
        added = add_line(c, cart, item_id, p, size, cost)?;
        Ok(if added {
            Ok(())
        } else {
            Err(msg("no_items_match", &[item_id.to_string()]))
        })
    })?;
    Ok(added)
}

pub fn edit_line(s: &S, line: i64, edit: ReceivingLineEdit, _now: String) -> R<ReceivingView> {
    let can_price = may_price(s)?;
    change(s, |_, cart| {
        let Some(l) = cart.lines.iter_mut().find(|l| l.line == line) else {
            return Ok(Err(msg("rpos_receivings_line_gone", &[])));
        };
        let num = |v: &Option<String>, scale: u8, min: i64| -> Result<Option<i64>, PageMessage> {
            match v.as_deref().map(str::trim) {
                None | Some("") => Ok(None),
                Some(t) => amount(t, scale)
                    .filter(|n| *n >= min)
                    .map(Some)
                    .ok_or_else(|| msg("rpos_receivings_not_a_number", &[t.to_string()])),
            }
        };
        let r = (|| {
            let packs = num(&edit.packs, 3, 1)?;
            let size = num(&edit.pack_size, 3, 1)?;
            let (cost, srp) = (num(&edit.cost, 2, 0)?, num(&edit.srp, 2, 0)?);
            let disc = num(&edit.discount, 2, 0)?;
            let fixed = edit
                .discount_kind
                .as_ref()
                .map(|k| *k == DiscountKind::Fixed)
                .unwrap_or(l.fixed);
            if !fixed && disc.map_or(false, |d| d > 10000) {
                return Err(msg("rpos_receivings_not_a_number", &[text(&edit.discount)]));
            }
            l.packs = packs.unwrap_or(l.packs);
            l.pack_size = size.unwrap_or(l.pack_size);
            if can_price {
                l.cost = cost.unwrap_or(l.cost);
                l.srp = srp.unwrap_or(l.srp);
            }
            l.discount = disc.unwrap_or(l.discount);
            l.fixed = fixed;
            for (to, v) in [
                (&mut l.description, &edit.description),
                (&mut l.serial, &edit.serial_number),
                (&mut l.expiry, &edit.expiry),
            ] {
                if let Some(v) = v {
                    *to = v.trim().into();
                }
            }
            Ok(())
        })();
        Ok(r)
    })
}

fn text(v: &Option<String>) -> String {
    v.as_deref().unwrap_or("").trim().into()
}

pub fn delete_line(s: &S, line: i64) -> R<ReceivingView> {
    change(s, |_, cart| {
        cart.lines.retain(|l| l.line != line);
        Ok(Ok(()))
    })
}

pub fn search_items(s: &S, term: String) -> R<Vec<Suggestion>> {
    need(&s.shop, M)?;
    let st = style(s)?;
    let like = format!("%{}%", term.trim());
    s.shop.db(|c| {
        rows(
            c,
            "SELECT item_id, name, coalesce(item_number, ''), cost_price FROM items
             WHERE deleted = 0 AND (name LIKE ?1 OR item_number LIKE ?1 OR category LIKE ?1) ORDER BY name LIMIT 25",
            [&like],
            |r| {
                let (id, name, num, cost): (i64, String, String, i64) = (r.get(0)?, r.get(1)?, r.get(2)?, r.get(3)?);
                Ok(Suggestion {
                    value: id.to_string(),
                    label: if num.is_empty() {
                        format!("{name} · {}", money(&st, cost))
                    } else {
                        format!("{name} ({num}) · {}", money(&st, cost))
                    },
                })
            },
        )
    })
}

pub fn search_suppliers(s: &S, term: String) -> R<Vec<SupplierSuggestion>> {
    need(&s.shop, M)?;
    let like = format!("%{}%", term.trim());
    s.shop.db(|c| {
        rows(
            c,
            "SELECT s.person_id, s.company_name, trim(p.first_name || ' ' || p.last_name) FROM suppliers s
             JOIN people p ON p.person_id = s.person_id WHERE p.deleted = 0 AND (s.company_name LIKE ?1
             OR p.first_name LIKE ?1 OR p.last_name LIKE ?1 OR s.agency_name LIKE ?1) ORDER BY s.company_name, p.last_name LIMIT 25",
            [&like],
            |r| {
                let (id, company, name): (i64, String, String) = (r.get(0)?, r.get(1)?, r.get(2)?);
                Ok(SupplierSuggestion {
                    supplier_id: id,
                    label: if company.is_empty() { name.clone() } else { format!("{company} ({name})") },
                    name: if company.is_empty() { name } else { company },
                })
            },
        )
    })
}

pub fn select_supplier(s: &S, supplier_id: i64) -> R<ReceivingView> {
    change(s, |c, cart| {
        let ok = ask(
            c,
            "SELECT 1 FROM suppliers s JOIN people p ON p.person_id = s.person_id WHERE s.person_id = ?1 AND p.deleted = 0",
            [supplier_id],
            |_| Ok(()),
        )?;
        if ok.is_none() {
            return Ok(Err(msg(
                "rpos_receivings_supplier_not_found",
                &[supplier_id.to_string()],
            )));
        }
        cart.supplier = Some(supplier_id);
        Ok(Ok(()))
    })
}

pub fn remove_supplier(s: &S) -> R<ReceivingView> {
    change(s, |_, cart| {
        cart.supplier = None;
        Ok(Ok(()))
    })
}

pub fn cancel(s: &S) -> R<ReceivingView> {
    change(s, |_, cart| {
        cart.lines.clear();
        cart.supplier = None;
        cart.comment.clear();
        cart.reference.clear();
        Ok(Ok(()))
    })
}

fn quiet(s: &S, f: impl FnOnce(&mut Cart)) -> R<()> {
    change(s, |_, cart| {
        f(cart);
        // Comment, reference and print are sent on their own: the version a finish names stays.
        cart.version -= 1;
        Ok(Ok(()))
    })
    .map(|_| ())
}

pub fn set_comment(s: &S, comment: String) -> R<()> {
    quiet(s, |c| c.comment = comment)
}

pub fn set_reference(s: &S, reference: String) -> R<()> {
    quiet(s, |c| {
        c.reference = reference.trim().chars().take(32).collect()
    })
}

pub fn set_print_after_sale(s: &S, ticked: bool) -> R<()> {
    quiet(s, |c| c.print = ticked)
}

// ---- finishing ----

/// What a finish was paid with: type, tendered, change (centavos).
struct Paid(String, Option<i64>, Option<i64>);

/// Saves `cart` as a receiving with its stock moves (and, when receiving, the items' new cost
/// and SRP); answers the receiving id.
fn save(c: &Connection, s: &S, cart: &Cart, paid: &Paid, now: &str, draft: Option<i64>) -> R<i64> {
    let t = total(cart);
    c.execute(
        "INSERT INTO receivings (receiving_time, supplier_id, employee_id, mode, comment, reference, payment_type,
         amount_tendered, total, source, destination, print, draft_id) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)",
        params![
            now, cart.supplier, s.shop.person_id, mode_text(&cart.mode), cart.comment, cart.reference, paid.0,
            paid.1, t, cart.source, cart.destination, cart.print, draft
        ],
    )
    .map_err(err)?;
    let id = c.last_insert_rowid();
    let note = format!("RECV {id}");
    let mut saved = vec![];
    for l in &cart.lines {
        let q = quantity(l);
        c.execute(
            "INSERT INTO receivings_items (receiving_id, line, item_id, description, serial_number, expiry, quantity,
             pack_size, cost_price, unit_price, discount, discount_type, location_id)
             VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)",
            params![id, l.line, l.item_id, l.description, l.serial, l.expiry, q, l.pack_size, l.cost, l.srp, l.discount, l.fixed, cart.source],
        )
        .map_err(err)?;
        match cart.mode {
            ReceivingMode::Requisition => {
                move_stock(c, s, l.item_id, cart.source, -q, now, "requisition", &note)?;
                move_stock(
                    c,
                    s,
                    l.item_id,
                    cart.destination,
                    q,
                    now,
                    "requisition",
                    &note,
                )?;
            }
            ReceivingMode::Return => move_stock(
                c,
                s,
                l.item_id,
                cart.source,
                -q,
                now,
                "supplier_return",
                &note,
            )?,
            _ => {
                move_stock(c, s, l.item_id, cart.source, q, now, "received", &note)?;
                let it = item(c, l.item_id)?.ok_or(PosException::Invalid {
                    detail: format!("no item {}", l.item_id),
                })?;
                let changed = it.cost != l.cost || it.price != l.srp;
                if changed {
                    c.execute(
                        "UPDATE items SET cost_price = ?1, unit_price = ?2 WHERE item_id = ?3",
                        params![l.cost, l.srp, l.item_id],
                    )
                    .map_err(err)?;
                }
                saved.push((
                    l.item_id,
                    cart.source,
                    it.name,
                    q,
                    it.cost,
                    it.price,
                    l.cost,
                    l.srp,
                    changed,
                ));
            }
        }
    }
    if cart.mode == ReceivingMode::Receive {
        let j = serde_json::to_string(&saved).expect("saved json");
        db::set(
            c,
            "meta",
            &format!("receiving_saved:{}", s.shop.person_id),
            &j,
        )?;
    }
    Ok(id)
}

fn finish_in(
    s: &S,
    version: Option<&str>,
    pay: Option<(String, String)>,
    now: &str,
) -> R<ReceivingView> {
    let mut cart = load(s)?;
    let fail = |cart: &Cart, key: &str, args: &[String]| view(s, cart, Some(msg(key, args)));
    if cart.lines.is_empty() {
        return fail(&cart, "receivings_no_items_yet", &[]);
    }
    if version.map_or(false, |v| v != cart.version.to_string()) {
        return fail(&cart, "rpos_receivings_cart_changed", &[]);
    }
    if cart.mode == ReceivingMode::Requisition && cart.source == cart.destination {
        return fail(&cart, "rpos_receivings_same_location", &[]);
    }
    let t = total(&cart);
    let paid = match (&cart.mode, pay) {
        (ReceivingMode::Requisition, _) | (_, None) => Paid(String::new(), None, None),
        (_, Some((kind, tendered))) => {
            let kind = if kind.trim().is_empty() {
                PAYMENT_TYPES[0].to_string()
            } else {
                kind.trim().to_string()
            };
            if !PAYMENT_TYPES.contains(&kind.as_str()) {
                return fail(&cart, "rpos_receivings_payment_unknown", &[kind]);
            }
            match tendered.trim() {
                "" => Paid(kind, None, None),
                tx => match amount(tx, 2).filter(|v| *v >= 0) {
                    None => return fail(&cart, "rpos_receivings_not_a_number", &[tx.into()]),
                    Some(v) if v < t && cart.mode == ReceivingMode::Receive => {
                        return fail(
                            &cart,
                            "rpos_receivings_tendered_short",
                            &[money(&style(s)?, t)],
                        )
                    }
                    Some(v) => Paid(kind, Some(v), Some(v - t)),
                },
            }
        }
    };
    let id = s.shop.db(|c| {
        tx(c, || {
            let id = save(c, s, &cart, &paid, now, None)?;
            cart.lines.clear();
            cart.supplier = None;
            cart.comment.clear();
            cart.reference.clear();
            cart.version += 1;
            store(c, s.shop.person_id, &cart)?;
            Ok(id)
        })
    })?;
    let st = style(s)?;
    let mut v = view(s, &cart, None)?;
    v.receipt = Some(ReceivingReceipt {
        receiving_id: id,
        label: format!("RECV {id}"),
        payment_type: (!paid.0.is_empty()).then(|| paid.0.clone()),
        amount_tendered: paid.1.map(|a| money(&st, a)),
        change_text: paid.2.map(|a| money(&st, a)),
        error: None,
        stock_location: cart.source,
    });
    Ok(v)
}

pub fn finish(s: &S, form: ReceivingFinish, now: String) -> R<ReceivingView> {
    if form.comment.is_some() || form.reference.is_some() || form.print_after_sale.is_some() {
        quiet(s, |c| {
            if let Some(v) = &form.comment {
                c.comment = v.trim().into();
            }
            if let Some(v) = &form.reference {
                c.reference = v.trim().chars().take(32).collect();
            }
            if let Some(v) = form.print_after_sale {
                c.print = v;
            }
        })?;
    }
    let pay = form
        .payment_type
        .map(|p| (p, form.amount_tendered.unwrap_or_default()));
    finish_in(s, Some(&form.cart_version), pay, &now)
}

pub fn complete(
    s: &S,
    payment_type: String,
    amount_tendered: String,
    now: String,
) -> R<ReceivingView> {
    finish_in(s, None, Some((payment_type, amount_tendered)), &now)
}

pub fn complete_requisition(s: &S, now: String) -> R<ReceivingView> {
    if load(s)?.mode != ReceivingMode::Requisition {
        return Err(PosException::Invalid {
            detail: "not in requisition mode".into(),
        });
    }
    finish_in(s, None, None, &now)
}

type Head = (
    String,
    Option<i64>,
    i64,
    String,
    String,
    String,
    Option<i64>,
    i64,
    i64,
    i64,
    bool,
);

fn head(c: &Connection, id: i64) -> R<Option<Head>> {
    ask(
        c,
        "SELECT receiving_time, supplier_id, employee_id, mode, reference, payment_type, amount_tendered, total,
         source, destination, print FROM receivings WHERE receiving_id = ?1",
        [id],
        |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?, r.get(3)?, r.get(4)?, r.get(5)?, r.get(6)?, r.get(7)?, r.get(8)?, r.get(9)?, r.get(10)?)),
    )
}

fn not_found(id: i64) -> PosException {
    PosException::Invalid {
        detail: format!("no receiving {id}"),
    }
}

pub fn receipt(s: &S, receiving_id: i64, now: String) -> R<ReceivingPaper> {
    need(&s.shop, M)?;
    let st = style(s)?;
    let info = shop::info(&s.shop)?;
    s.shop.db(|c| {
        let (time, supplier, employee, mode, reference, pay, tendered, t, source, dest, print) =
            head(c, receiving_id)?.ok_or_else(|| not_found(receiving_id))?;
        let many = branches(c)?.len() > 1;
        let place = |id: i64| -> R<String> {
            Ok(ask(c, "SELECT name FROM branches WHERE location_id = ?1", [id], |r| r.get(0))?.unwrap_or_default())
        };
        let location = if mode == "requisition" {
            format!("{} > {}", place(source)?, place(dest)?)
        } else {
            place(source)?
        };
        let lines = rows(
            c,
            "SELECT coalesce(i.name, ''), r.unit_price, r.quantity, r.pack_size, r.cost_price, r.serial_number,
             r.discount, r.discount_type FROM receivings_items r LEFT JOIN items i ON i.item_id = r.item_id
             WHERE r.receiving_id = ?1 ORDER BY r.line",
            [receiving_id],
            |r| {
                let (q, pack, cost, disc, fixed): (i64, i64, i64, i64, bool) = (r.get(2)?, r.get(3)?, r.get(4)?, r.get(6)?, r.get(7)?);
                let l = Line {
                    line: 0,
                    item_id: 0,
                    location: 0,
                    packs: q * 1000 / pack.max(1),
                    pack_size: pack,
                    cost,
                    srp: 0,
                    discount: disc,
                    fixed,
                    description: String::new(),
                    serial: String::new(),
                    expiry: String::new(),
                };
                Ok(ReceivingPaperLine {
                    name: r.get(0)?,
                    srp: money(&st, if mode == "requisition" { r.get(1)? } else { cost }),
                    quantity: qty(l.packs),
                    location: location.clone(),
                    pack: format!("x{}", short(pack, 3)),
                    total: money(&st, line_total(&l)),
                    serial_number: r.get(5)?,
                    discount_text: (disc != 0).then(|| if fixed { money(&st, disc) } else { format!("{}%", short(disc, 2)) }),
                    discount_kind: if fixed { DiscountKind::Fixed } else { DiscountKind::Percent },
                })
            },
        )?;
        let fresh: bool = c
            .query_row("SELECT abs(julianday(?1) - julianday(?2)) * 86400 < 300", [&now, &time], |r| r.get::<_, Option<bool>>(0))
            .map_err(err)?
            .unwrap_or(false);
        let number = format!("RECV {receiving_id}");
        let code = barcode(&number);
        Ok(ReceivingPaper {
            receiving_id,
            number,
            lines,
            total: money(&st, t),
            show_payment: !pay.is_empty(),
            payment_type: pay,
            amount_tendered: tendered.map(|v| money(&st, v)),
            change: tendered.map(|v| money(&st, v - t)),
            reference,
            supplier: match supplier {
                Some(id) => supplier_panel(c, id)?.map(|p| p.name),
                None => None,
            },
            employee: person_name(c, employee)?,
            time: format!("{} {}", lists::date_text(&info.date_format, &time), time.get(11..).unwrap_or("")),
            show_locations: many,
            show_company: !info.name.is_empty(),
            company: info.name.clone(),
            logo: String::new(),
            address: info.address.clone(),
            phone: info.phone.clone(),
            return_policy: info.return_policy.clone(),
            barcode_height: 40,
            barcode_modules: code.0,
            barcode_bars: code.1,
            print_now: fresh && print,
            fresh,
        })
    })
}

pub fn reprint(s: &S, receiving_id: i64) -> R<ReceivingView> {
    let cart = load(s)?;
    let st = style(s)?;
    let h = s
        .shop
        .db(|c| head(c, receiving_id))?
        .ok_or_else(|| not_found(receiving_id))?;
    let mut v = view(s, &cart, None)?;
    v.receipt = Some(ReceivingReceipt {
        receiving_id,
        label: format!("RECV {receiving_id}"),
        payment_type: (!h.5.is_empty()).then(|| h.5.clone()),
        amount_tendered: h.6.map(|a| money(&st, a)),
        change_text: h.6.map(|a| money(&st, a - h.7)),
        error: None,
        stock_location: h.8,
    });
    Ok(v)
}

pub fn last_saved(s: &S) -> R<Vec<SavedPrice>> {
    let st = style(s)?;
    let j = s
        .shop
        .db(|c| db::get(c, "meta", &format!("receiving_saved:{}", s.shop.person_id)))?;
    let v: Vec<(i64, i64, String, i64, i64, i64, i64, i64, bool)> = j
        .and_then(|j| serde_json::from_str(&j).ok())
        .unwrap_or_default();
    Ok(v.into_iter()
        .map(
            |(item_id, location, name, q, cb, sb, cost, srp, changed)| SavedPrice {
                item_id,
                location,
                name,
                received: qty(q),
                cost_before: money(&st, cb),
                srp_before: money(&st, sb),
                cost: money(&st, cost),
                srp: money(&st, srp),
                prices_changed: changed,
            },
        )
        .collect())
}

pub fn recovery(s: &S) -> R<Recovery> {
    let r = s.shop.db(|c| {
        ask(
            c,
            "SELECT cart, saved_at FROM receiving_carts WHERE person_id = ?1",
            [s.shop.person_id],
            |r| Ok((r.get::<_, String>(0)?, r.get::<_, String>(1)?)),
        )
    });
    let (restored, lines, saved_at, problem) = match r {
        Ok(Some((j, at))) => match serde_json::from_str::<Cart>(&j) {
            Ok(cart) => (
                !cart.lines.is_empty(),
                cart.lines.len() as i64,
                Some(at),
                None,
            ),
            Err(e) => (false, 0, Some(at), Some(e.to_string())),
        },
        Ok(None) => (false, 0, None, None),
        Err(e) => (false, 0, None, Some(format!("{e:?}"))),
    };
    Ok(Recovery {
        restored,
        lines,
        saved_at,
        problem,
    })
}

// ---- drafts ----

fn tab_of(tab: &str) -> &'static str {
    TABS.iter().find(|t| **t == tab).copied().unwrap_or(TABS[0])
}

const DRAFT_SQL: &str = "SELECT d.draft_id, d.status, d.dr_no, d.dr_date, coalesce(nullif(s.company_name, ''),
    trim(p.first_name || ' ' || p.last_name), ''), coalesce(b.name, ''),
    (SELECT COUNT(*) FROM receiving_draft_lines l WHERE l.draft_id = d.draft_id),
    (SELECT coalesce(sum(l.quantity * l.price / 1000), 0) FROM receiving_draft_lines l WHERE l.draft_id = d.draft_id),
    d.uploaded_by, d.uploaded_at, d.status = 'pending' AND d.dr_date < date(?1, ?2)
    FROM receiving_drafts d LEFT JOIN suppliers s ON s.person_id = d.supplier_id
    LEFT JOIN people p ON p.person_id = d.supplier_id LEFT JOIN branches b ON b.location_id = d.location_id";

fn draft_rows(
    c: &Connection,
    st: &MoneyStyle,
    now: &str,
    filter: &str,
    p: &str,
) -> R<Vec<DraftRow>> {
    let since = format!("-{OVERDUE_DAYS} days");
    let raw = rows(
        c,
        &format!("{DRAFT_SQL} WHERE {filter} ORDER BY d.dr_date DESC, d.draft_id DESC"),
        params![now.get(..10).unwrap_or(now), since, p],
        |r| {
            Ok((
                DraftRow {
                    draft_id: r.get(0)?,
                    status: r.get(1)?,
                    dr_no: r.get(2)?,
                    dr_date: r.get(3)?,
                    supplier_name: r.get(4)?,
                    location_name: r.get(5)?,
                    lines: r.get(6)?,
                    total: money(st, r.get(7)?),
                    uploaded_by: String::new(),
                    uploaded_at: r.get(9)?,
                    overdue: r.get(10)?,
                },
                r.get::<_, i64>(8)?,
            ))
        },
    )?;
    raw.into_iter()
        .map(|(mut d, by)| {
            d.uploaded_by = person_name(c, by)?;
            Ok(d)
        })
        .collect()
}

pub fn drafts(s: &S, tab: String, now: String) -> R<DraftList> {
    need(&s.shop, M)?;
    let st = style(s)?;
    let tab = tab_of(&tab);
    let can_approve = may_approve(s)?;
    s.shop.db(|c| {
        let counts = TABS
            .iter()
            .map(|t| {
                Ok(DraftCount {
                    status: t.to_string(),
                    count: c
                        .query_row(
                            "SELECT COUNT(*) FROM receiving_drafts WHERE status = ?1",
                            [t],
                            |r| r.get(0),
                        )
                        .map_err(err)?,
                })
            })
            .collect::<R<Vec<_>>>()?;
        Ok(DraftList {
            tab: tab.into(),
            counts,
            rows: draft_rows(c, &st, &now, "d.status = ?3", tab)?,
            can_approve,
        })
    })
}

fn draft_lines(
    c: &Connection,
    id: i64,
) -> R<Vec<(i64, String, Option<i64>, i64, String, i64, String, String)>> {
    rows(
        c,
        "SELECT line, dr_text, item_id, quantity, unit, price, lot, expiry FROM receiving_draft_lines
         WHERE draft_id = ?1 ORDER BY line",
        [id],
        |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?, r.get(3)?, r.get(4)?, r.get(5)?, r.get(6)?, r.get(7)?)),
    )
}

pub fn draft(s: &S, draft_id: i64) -> R<DraftPage> {
    need(&s.shop, M)?;
    let st = style(s)?;
    let can = may_approve(s)?;
    s.shop.db(|c| {
        let row = draft_rows(c, &st, "9999-12-31", "d.draft_id = ?3", &draft_id.to_string())?
            .pop()
            .ok_or_else(|| PosException::Invalid {
                detail: format!("no draft {draft_id}"),
            })?;
        let (loc, instruction, changed_by, changed_at, reason, uploaded_by): (i64, String, Option<i64>, String, String, i64) = c
            .query_row(
                "SELECT location_id, instruction, changed_by, changed_at, reason, uploaded_by FROM receiving_drafts WHERE draft_id = ?1",
                [draft_id],
                |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?, r.get(3)?, r.get(4)?, r.get(5)?)),
            )
            .map_err(err)?;
        let mut problems = vec![];
        let mut lines = vec![];
        let mut sum = 0;
        for (line, dr_text, item_id, q, unit, price, lot, expiry) in draft_lines(c, draft_id)? {
            let it = match item_id {
                Some(id) => item(c, id)?,
                None => None,
            };
            let mut flags = vec![];
            if it.is_none() {
                flags.push("rpos_drafts_flag_unmatched".to_string());
                problems.push(msg("rpos_drafts_line_unmatched", &[line.to_string(), dr_text.clone()]));
            } else if it.as_ref().map_or(false, |i| i.cost != price) {
                flags.push("rpos_drafts_flag_cost_changed".to_string());
            }
            let amount = q * price / 1000;
            sum += amount;
            lines.push(DraftLine {
                page: 1,
                line,
                section: String::new(),
                dr_qty_text: qty(q),
                dr_text,
                lot,
                expiry,
                price: money(&st, price),
                amount: money(&st, amount),
                item_id: item_id.unwrap_or(0),
                item_name: it.as_ref().map(|i| i.name.clone()).unwrap_or_default(),
                matched_alias: false,
                qty_here: match item_id {
                    Some(id) => qty(stock(c, id, loc)?),
                    None => String::new(),
                },
                dr_unit: unit,
                qty_other: String::new(),
                units_here: qty(q),
                cost: it.as_ref().map(|i| money(&st, i.cost)).unwrap_or_default(),
                flags,
            });
        }
        let receivings = rows(
            c,
            "SELECT receiving_id FROM receivings WHERE draft_id = ?1 ORDER BY receiving_id",
            [draft_id],
            |r| r.get(0),
        )?;
        let pending = row.status == "pending";
        let (approved_by, approved_at) = if row.status == "approved" {
            (changed_by.map(|id| person_name(c, id)).transpose()?, changed_at.clone())
        } else {
            (None, String::new())
        };
        Ok(DraftPage {
            draft_id,
            label: format!("DR {}", row.dr_no),
            status: row.status.clone(),
            supplier_name: row.supplier_name,
            dr_no: row.dr_no,
            dr_date: row.dr_date,
            location_name: row.location_name,
            instruction,
            total: money(&st, sum),
            uploaded_by: person_name(c, uploaded_by)?,
            submitted_by: Some(person_name(c, uploaded_by)?),
            submitted_at: row.uploaded_at.clone(),
            uploaded_at: row.uploaded_at,
            changed_by: changed_by.map(|id| person_name(c, id)).transpose()?,
            changed_at,
            approved_by,
            approved_at,
            reason,
            receivings,
            can_approve: can && pending,
            refusal: (pending && !can).then(|| "rpos_drafts_no_approve".to_string()),
            problems,
            pages: vec![DraftCheckPage {
                page: 1,
                typed: true,
                sum: money(&st, sum),
                sum_ok: None,
            }],
            lines,
        })
    })
}

fn done(ok: bool, key: &str, args: &[String], id: i64) -> DraftDone {
    DraftDone {
        done: ok,
        message: msg(key, args),
        receiving_id: id,
    }
}

/// The pending draft's (supplier, location, dr_no, instruction), or why it cannot be decided.
fn pending_draft(
    c: &Connection,
    id: i64,
) -> R<Result<(Option<i64>, i64, String, String), DraftDone>> {
    let d = ask(
        c,
        "SELECT status, supplier_id, location_id, dr_no, instruction FROM receiving_drafts WHERE draft_id = ?1",
        [id],
        |r| Ok((r.get::<_, String>(0)?, r.get(1)?, r.get(2)?, r.get(3)?, r.get(4)?)),
    )?;
    Ok(match d {
        None => Err(done(false, "rpos_drafts_not_found", &[], 0)),
        Some((st, ..)) if st != "pending" => Err(done(false, "rpos_drafts_not_pending", &[st], 0)),
        Some((_, sup, loc, no, ins)) => Ok((sup, loc, no, ins)),
    })
}

/// NoPermission unless the person may approve or reject drafts.
fn need_approve(s: &S) -> R<()> {
    need(&s.shop, M)?;
    if may_approve(s)? {
        return Ok(());
    }
    Err(PosException::NoPermission {
        module: "receivings_approve".into(),
        can_grant_self: s.shop.may("employees")?,
    })
}

pub fn approve_draft(s: &S, draft_id: i64, now: String) -> R<DraftDone> {
    need_approve(s)?;
    s.shop.db(|c| {
        let (supplier, loc, dr_no, instruction) = match pending_draft(c, draft_id)? {
            Ok(d) => d,
            Err(d) => return Ok(d),
        };
        let lines = draft_lines(c, draft_id)?;
        if let Some(l) = lines.iter().find(|l| l.2.is_none()) {
            return Ok(done(false, "rpos_drafts_line_unmatched", &[l.0.to_string(), l.1.clone()], 0));
        }
        let mut cart = new_cart(c)?;
        cart.source = loc;
        cart.supplier = supplier;
        cart.reference = dr_no.chars().take(32).collect();
        cart.comment = instruction;
        cart.print = false;
        for (line, _, item_id, q, _, price, lot, expiry) in lines {
            let srp = item(c, item_id.unwrap_or(0))?.map_or(0, |i| i.price);
            cart.lines.push(Line {
                line,
                item_id: item_id.unwrap_or(0),
                location: loc,
                packs: q,
                pack_size: 1000,
                cost: price,
                srp,
                discount: 0,
                fixed: false,
                description: lot,
                serial: String::new(),
                expiry,
            });
        }
        tx(c, || {
            let id = save(c, s, &cart, &Paid(String::new(), None, None), &now, Some(draft_id))?;
            c.execute(
                "UPDATE receiving_drafts SET status = 'approved', changed_by = ?1, changed_at = ?2 WHERE draft_id = ?3",
                params![s.shop.person_id, now, draft_id],
            )
            .map_err(err)?;
            Ok(done(true, "rpos_drafts_approved", &[format!("RECV {id}")], id))
        })
    })
}

pub fn reject_draft(s: &S, draft_id: i64, reason: String, now: String) -> R<DraftDone> {
    need_approve(s)?;
    if reason.trim().is_empty() {
        return Err(PosException::Invalid {
            detail: "a reason is required".into(),
        });
    }
    s.shop.db(|c| {
        if let Err(d) = pending_draft(c, draft_id)? {
            return Ok(d);
        }
        c.execute(
            "UPDATE receiving_drafts SET status = 'rejected', changed_by = ?1, changed_at = ?2, reason = ?3 WHERE draft_id = ?4",
            params![s.shop.person_id, now, reason.trim(), draft_id],
        )
        .map_err(err)?;
        Ok(done(true, "rpos_drafts_rejected", &[], 0))
    })
}

/// Code 128 bar/space widths, six per symbol value 0..=105 (stop: 2331112).
const CODE128: &str = concat!(
    "212222222122222221121223121322131222122213122312132212221213221312231212112232122132122231",
    "113222123122123221223211221132221231213212223112312131311222321122321221312212322112322211",
    "212123212321232121111323131123131321112313132113132311211313231113231311112133112331132131",
    "113123113321133121313121211331231131213113213311213131311123311321331121312113312311332111",
    "314111221411431111111224111422121124121421141122141221112214112412122114122411142112142211",
    "241211221114413111241112134111111242121142121241114212124112124211411212421112421211212141",
    "214121412121111143111341131141114113114311411113411311113141114131311141411131211412211214",
    "211232",
);

/// "RECV 12" as Code 128-B bars: (start, width) pairs in modules, and the width with quiet zones.
fn barcode(text: &str) -> (i64, Vec<i64>) {
    let mut vals: Vec<usize> = vec![104];
    vals.extend(
        text.bytes()
            .filter(|b| (32..127).contains(b))
            .map(|b| (b - 32) as usize),
    );
    let check = vals
        .iter()
        .enumerate()
        .map(|(i, v)| i.max(1) * v)
        .sum::<usize>()
        % 103;
    vals.push(check);
    let mut widths: Vec<i64> = vals
        .iter()
        .flat_map(|v| CODE128[v * 6..v * 6 + 6].bytes())
        .chain("2331112".bytes())
        .map(|b| (b - b'0') as i64)
        .collect();
    widths.insert(0, 10);
    let (mut x, mut bars) = (0, vec![]);
    for (i, w) in widths.iter().enumerate() {
        if i % 2 == 1 {
            bars.extend([x, *w]);
        }
        x += w;
    }
    (x + 10, bars)
}
