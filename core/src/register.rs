//! The register: each person's open sale (kept in `carts`, so it survives a restart), payments,
//! holds, and completing a sale into `sales` with its stock and receipt.
use crate::db::{self, err};
use crate::lists::{money_style, need, person_name};
use crate::money::{format_money, format_quantity, parse_amount, to_decimal};
use crate::*;
use rusqlite::{params, Connection, OptionalExtension};
use serde::{Deserialize, Serialize};

type S = RegisterSession;
const CASH: &str = "Cash";
const GIFT: &str = "Gift Card";
const PAYMENT_TYPES: &[&str] = &[CASH, "Debit Card", "Credit Card", "Check", GIFT];
const TILES_PER_PAGE: i64 = 24;
const BEST_DAYS: i64 = 30;
/// Sale status in `sales`: completed (stock and money moved), held (suspended), voided.
const DONE: i64 = 0;
const HELD: i64 = 1;
const VOID: i64 = 2;
/// A held sale someone has resumed into their open sale.
const RESUMED: i64 = 3;
/// A saved quote or work order: no stock or money moved.
const KEPT: i64 = 4;

#[derive(Serialize, Deserialize, Clone, Default)]
struct Line {
    line: i64,
    item_id: i64,
    /// Thousandths.
    qty: i64,
    /// Centavos.
    price: i64,
    /// Hundredths of a percent, or centavos off each unit when `fixed`.
    discount: i64,
    fixed: bool,
    description: String,
    serial: String,
    location: i64,
}

#[derive(Serialize, Deserialize, Clone)]
struct Cart {
    mode: SaleMode,
    location: i64,
    lines: Vec<Line>,
    next_line: i64,
    /// (key, centavos); a gift card's key is "Gift Card:<number>".
    payments: Vec<(String, i64)>,
    customer: Option<i64>,
    comment: String,
    invoice: String,
    pay_type: Option<String>,
    price_work_orders: bool,
    /// The held sale this cart was resumed from.
    held: Option<i64>,
    buyer: Option<BuyerFields>,
    /// The quote or work order just saved from this cart, which Discard drops.
    #[serde(default)]
    kept: Option<i64>,
}

impl Cart {
    fn new(location: i64) -> Cart {
        Cart {
            mode: SaleMode::Sale,
            location,
            lines: vec![],
            next_line: 1,
            payments: vec![],
            customer: None,
            comment: String::new(),
            invoice: String::new(),
            pay_type: None,
            price_work_orders: false,
            held: None,
            buyer: None,
            kept: None,
        }
    }
}

fn bad(detail: impl Into<String>) -> PosException {
    PosException::Invalid {
        detail: detail.into(),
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
    let r = st
        .query_map(p, f)
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err);
    r
}

fn parse<T: serde::de::DeserializeOwned>(j: &str) -> R<T> {
    serde_json::from_str(j).map_err(|e| PosException::Internal {
        detail: e.to_string(),
    })
}

fn dec(v: i64) -> String {
    to_decimal(v, 2).unwrap_or_default()
}

/// Text without trailing decimal zeros: 1000 at scale 2 -> "10".
fn short(v: i64, scale: u8) -> String {
    let s = to_decimal(v, scale).unwrap_or_default();
    if s.contains('.') {
        s.trim_end_matches('0').trim_end_matches('.').into()
    } else {
        s
    }
}

fn amount(text: &str, scale: u8) -> R<i64> {
    parse_amount(text.into(), scale).map_err(|_| bad(format!("'{}' is not a number", text.trim())))
}

struct Ctx {
    style: MoneyStyle,
    info: ShopInfo,
}

impl Ctx {
    fn of(s: &S) -> R<Ctx> {
        Ok(Ctx {
            style: money_style(&s.shop)?,
            info: shop::info(&s.shop)?,
        })
    }
    fn money(&self, v: i64) -> String {
        format_money(v, self.style.clone()).unwrap_or_default()
    }
    fn qty(&self, v: i64) -> String {
        format_quantity(v, 3).unwrap_or_default()
    }
}

fn load(s: &S) -> R<Cart> {
    need(&s.shop, "sales")?;
    let saved = s.shop.db(|c| {
        ask(
            c,
            "SELECT cart FROM carts WHERE person_id = ?1",
            [s.shop.person_id],
            |r| r.get::<_, String>(0),
        )
    })?;
    match saved.and_then(|j| serde_json::from_str(&j).ok()) {
        Some(cart) => Ok(cart),
        None => Ok(Cart::new(shop::sale_location(&s.shop)?)),
    }
}

fn store(c: &Connection, person: i64, cart: &Cart) -> R<()> {
    let j = serde_json::to_string(cart).map_err(|e| PosException::Internal {
        detail: e.to_string(),
    })?;
    c.execute(
        "INSERT OR REPLACE INTO carts (person_id, cart, saved_at) VALUES (?1, ?2, datetime('now', 'localtime'))",
        params![person, j],
    )
    .map_err(err)?;
    Ok(())
}

/// Loads the cart, changes it, saves it and answers the fresh view.
fn change(s: &S, f: impl FnOnce(&Connection, &mut Cart) -> R<()>) -> R<RegisterView> {
    let mut cart = load(s)?;
    s.shop.db(|c| {
        f(c, &mut cart)?;
        store(c, s.shop.person_id, &cart)
    })?;
    view(s, &cart)
}

struct Item {
    name: String,
    number: Option<String>,
    cost: i64,
    price: i64,
    stock_type: i64,
    item_type: i64,
    serialized: bool,
    tax_category: Option<i64>,
}

fn item(c: &Connection, id: i64) -> R<Option<Item>> {
    ask(
        c,
        "SELECT name, item_number, cost_price, unit_price, stock_type, item_type, is_serialized, tax_category_id
         FROM items WHERE item_id = ?1",
        [id],
        |r| {
            Ok(Item {
                name: r.get(0)?,
                number: r.get(1)?,
                cost: r.get(2)?,
                price: r.get(3)?,
                stock_type: r.get(4)?,
                item_type: r.get(5)?,
                serialized: r.get(6)?,
                tax_category: r.get(7)?,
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

/// (name, thousandths of a percent) of each tax on an item.
fn item_taxes(c: &Connection, item: i64) -> R<Vec<(String, i64)>> {
    rows(
        c,
        "SELECT t.name, t.percent_thousandths FROM item_taxes i JOIN taxes t ON t.tax_id = i.tax_id
         WHERE i.item_id = ?1 ORDER BY t.tax_id",
        [item],
        |r| Ok((r.get(0)?, r.get(1)?)),
    )
}

/// A special buyer's code: its discount (hundredths of a percent of the VAT-less price) and
/// whether the covered lines are VAT exempt (when the shop has `sc_pwd_vat_exempt` on).
pub(crate) const SPECIALS: &[(&str, i64, bool)] = &[
    ("SC", 2000, true),
    ("PWD", 2000, true),
    ("NAAC", 2000, false),
    ("MOV", 2000, false),
    ("SP", 1000, false),
];

type Special = (&'static str, i64, bool);

/// The special code of the sale's customer (customers.discount_code), if it is one.
fn special_of(c: &Connection, cart: &Cart) -> R<Option<Special>> {
    let Some(id) = cart.customer else {
        return Ok(None);
    };
    let sql = "SELECT upper(discount_code) FROM customers WHERE person_id = ?1";
    let code: Option<String> = ask(c, sql, [id], |r| r.get(0))?;
    let exempt = db::get(c, "config", "sc_pwd_vat_exempt")?.as_deref() == Some("1");
    let found = SPECIALS.iter().find(|s| Some(s.0) == code.as_deref());
    Ok(found.map(|&(code, pct, vat)| (code, pct, vat && exempt)))
}

/// A line's money in centavos: before and after discounts, its taxes (name, rate, amount).
struct Priced {
    total: i64,
    net: i64,
    taxes: Vec<(String, i64, i64)>,
    special: Option<LineSpecial>,
}

fn price_line(c: &Connection, inc: bool, sp: Option<Special>, l: &Line) -> R<Priced> {
    let total = (l.qty as i128 * l.price as i128 / 1000) as i64;
    let off = if l.fixed {
        (l.qty as i128 * l.discount as i128 / 1000) as i64
    } else {
        ((total as i128 * l.discount as i128 + 5000) / 10000) as i64
    };
    let mut net = total - off;
    let mut taxes = item_taxes(c, l.item_id)?;
    let rate: i64 = taxes.iter().map(|t| t.1).sum();
    let mut special = None;
    if let Some((code, pct, exempt)) = sp {
        let sql = "SELECT category, cover_own, cover_marks FROM items WHERE item_id = ?1";
        let (cat, own, marks): (String, bool, String) = ask(c, sql, [l.item_id], |r| {
            Ok((r.get(0)?, r.get(1)?, r.get(2)?))
        })?
        .unwrap_or_default();
        let (marks, source) = match (own, db::get(c, "config", &format!("cover_category_{cat}"))?) {
            (true, _) => (marks, CoverSource::Item),
            (false, Some(m)) => (m, CoverSource::Category),
            (false, None) => ("SC,PWD,NAAC,MOV,SP".into(), CoverSource::Default),
        };
        let on = marks.split(',').any(|m| m.trim() == code);
        if on {
            let base = if inc {
                (total as i128 * 100_000 / (100_000 + rate) as i128) as i64
            } else {
                total
            };
            let off = (base as i128 * pct as i128 / 10000) as i64;
            net = if exempt { base - off } else { total - off };
            if exempt {
                taxes.clear();
            }
        }
        special = Some(LineSpecial {
            code: code.into(),
            covered: on,
            vat_exempt: on && exempt,
            source,
            category: cat,
        });
    }
    let rate: i64 = taxes.iter().map(|t| t.1).sum();
    let taxes = taxes
        .into_iter()
        .map(|(name, pct)| {
            let d = if inc { 100_000 + rate } else { 100_000 } as i128;
            let t = (net as i128 * pct as i128 * 2 / d + net.signum() as i128) / 2;
            (name, pct, t as i64)
        })
        .collect();
    Ok(Priced {
        total,
        net,
        taxes,
        special,
    })
}

fn customer_discount(c: &Connection, id: i64) -> R<Option<(i64, bool)>> {
    let sql =
        "SELECT discount, discount_type, upper(discount_code) FROM customers WHERE person_id = ?1";
    ask(c, sql, [id], |r| {
        // A special buyer's discount comes off the covered lines only (price_line), not every line.
        let code: String = r.get(2)?;
        let special = SPECIALS.iter().any(|s| s.0 == code);
        Ok((
            if special { 0 } else { r.get(0)? },
            r.get::<_, i64>(1)? == 1,
        ))
    })
}

fn add_line(c: &Connection, cart: &mut Cart, item_id: i64, qty: i64) -> R<()> {
    let it = item(c, item_id)?.ok_or_else(|| bad(format!("no item {item_id}")))?;
    let sign = if cart.mode == SaleMode::Return { -1 } else { 1 };
    if let Some(l) = cart
        .lines
        .iter_mut()
        .find(|l| l.item_id == item_id && !it.serialized && l.location == cart.location)
    {
        l.qty += sign * qty;
        return Ok(());
    }
    let (discount, fixed) = match cart.customer {
        Some(id) => customer_discount(c, id)?.unwrap_or((0, false)),
        None => (0, false),
    };
    cart.lines.push(Line {
        line: cart.next_line,
        item_id,
        qty: sign * qty,
        price: it.price,
        discount,
        fixed,
        location: cart.location,
        ..Default::default()
    });
    cart.next_line += 1;
    Ok(())
}

/// The item a scanned or typed code names: its number, its id, or "KIT <id>".
fn find_item(c: &Connection, code: &str) -> R<Option<i64>> {
    if let Some(id) = ask(
        c,
        "SELECT item_id FROM items WHERE item_number = ?1 AND deleted = 0",
        [code],
        |r| r.get(0),
    )? {
        return Ok(Some(id));
    }
    match code.parse::<i64>() {
        Ok(id) => ask(
            c,
            "SELECT item_id FROM items WHERE item_id = ?1 AND deleted = 0",
            [id],
            |r| r.get(0),
        ),
        Err(_) => ask(
            c,
            "SELECT item_id FROM items WHERE lower(name) = lower(?1) AND deleted = 0",
            [code],
            |r| r.get(0),
        ),
    }
}

fn kit_of(c: &Connection, code: &str) -> R<Option<Vec<(i64, i64)>>> {
    let id = code
        .strip_prefix("KIT ")
        .and_then(|n| n.trim().parse::<i64>().ok())
        .map(Ok)
        .or_else(|| {
            ask(
                c,
                "SELECT item_kit_id FROM item_kits WHERE item_kit_number = ?1 AND deleted = 0",
                [code],
                |r| r.get(0),
            )
            .transpose()
        })
        .transpose()?;
    match id {
        Some(id) => Ok(Some(rows(
            c,
            "SELECT item_id, quantity FROM item_kit_items WHERE item_kit_id = ?1 ORDER BY kit_sequence",
            [id],
            |r| Ok((r.get(0)?, r.get(1)?)),
        )?)),
        None => Ok(None),
    }
}

// ---- views ----

fn msg(key: &str, args: &[String]) -> PageMessage {
    PageMessage {
        key: key.into(),
        args: args.to_vec(),
        suffix: None,
    }
}

struct Sums {
    total: i64,
    paid: i64,
}

fn sums(c: &Connection, cart: &Cart) -> R<(Sums, Vec<(String, i64, i64)>, i64)> {
    let (inc, sp) = (shop_tax_included(c)?, special_of(c, cart)?);
    let mut taxes: Vec<(String, i64, i64)> = vec![];
    let mut sub = 0;
    for l in &cart.lines {
        let p = price_line(c, inc, sp, l)?;
        sub += p.net;
        for (name, pct, t) in p.taxes {
            match taxes.iter_mut().find(|x| x.0 == name && x.1 == pct) {
                Some(x) => x.2 += t,
                None => taxes.push((name, pct, t)),
            }
        }
    }
    let tax: i64 = taxes.iter().map(|t| t.2).sum();
    let total = if inc { sub } else { sub + tax };
    let paid = cart.payments.iter().map(|p| p.1).sum();
    Ok((Sums { total, paid }, taxes, sub))
}

fn shop_tax_included(c: &Connection) -> R<bool> {
    Ok(db::get(c, "config", "tax_included")?
        .map(|v| v == "1")
        .unwrap_or(true))
}

fn covered(cart: &Cart, m: &Sums) -> bool {
    !cart.lines.is_empty()
        && if m.total >= 0 {
            m.paid >= m.total
        } else {
            m.paid <= m.total
        }
}

fn pos_mode(mode: &SaleMode) -> bool {
    matches!(mode, SaleMode::Sale | SaleMode::Return | SaleMode::Invoice)
}

fn view(s: &S, cart: &Cart) -> R<RegisterView> {
    let x = Ctx::of(s)?;
    s.shop.db(|c| view_in(c, &x, cart))
}

fn view_in(c: &Connection, x: &Ctx, cart: &Cart) -> R<RegisterView> {
    let (inc, sp) = (shop_tax_included(c)?, special_of(c, cart)?);
    let mut lines = vec![];
    let mut line_taxes = vec![];
    let mut units = 0;
    let mut gross = 0;
    for l in &cart.lines {
        let it = item(c, l.item_id)?.unwrap_or(Item {
            name: format!("#{}", l.item_id),
            number: None,
            cost: 0,
            price: 0,
            stock_type: 1,
            item_type: 0,
            serialized: false,
            tax_category: None,
        });
        let p = price_line(c, inc, sp, l)?;
        let (total, disc) = (p.total, p.net);
        units += l.qty;
        gross += total;
        for (name, pct, amount) in p.taxes {
            line_taxes.push(LineTaxRow {
                item_id: l.item_id,
                line: l.line,
                name,
                percent: short(pct, 3),
                tax_type: 1,
                rounding_code: 1,
                cascade_sequence: 0,
                amount: dec(amount),
                sales_tax_code_id: None,
                jurisdiction_id: None,
                tax_category_id: it.tax_category,
                tax_group_sequence: None,
            });
        }
        lines.push(CartLine {
            line: l.line,
            item_id: l.item_id,
            name: it.name,
            item_number: it.number,
            description: l.description.clone(),
            serial_number: l.serial.clone(),
            quantity: x.qty(l.qty),
            price: dec(l.price),
            discount: short(l.discount, 2),
            discount_kind: if l.fixed {
                DiscountKind::Fixed
            } else {
                DiscountKind::Percent
            },
            discount_amount: dec(total - disc),
            total: dec(total),
            discounted_total: dec(disc),
            location: l.location,
            in_stock: x.qty(stock(c, l.item_id, l.location)?),
            print_option: 0,
            stock_type: it.stock_type,
            item_type: it.item_type,
            tax_category_id: it.tax_category,
            is_serialized: it.serialized,
            allow_alt_description: false,
            taxed: None,
            special: p.special,
            price_text: x.money(l.price),
            quantity_text: format_quantity(l.qty, x.info.quantity_decimals.clamp(0, 3) as u8)
                .unwrap_or_default(),
            total_text: x.money(total),
            discounted_total_text: x.money(disc),
        });
    }
    let (m, taxes, sub) = sums(c, cart)?;
    let tax_sum: i64 = taxes.iter().map(|t| t.2).sum();
    let marked: Vec<_> = lines.iter().filter_map(|l| l.special.as_ref()).collect();
    let special = sp.map(|(code, _, _)| SpecialSale {
        code: code.into(),
        lines: marked.len() as i64,
        covered: marked.iter().filter(|l| l.covered).count() as i64,
        vat_exempt: marked.iter().filter(|l| l.vat_exempt).count() as i64,
    });
    let due = m.total - m.paid;
    let change = if m.total >= 0 {
        (m.paid - m.total).max(0)
    } else {
        (m.paid - m.total).min(0)
    };
    let money = |v: i64| x.money(v);
    let totals = Totals {
        subtotal: dec(sub),
        discount: dec(gross - sub),
        prediscount_subtotal: dec(gross),
        total: dec(m.total),
        non_cash_total: String::new(),
        cash_total: String::new(),
        amount_due: dec(due),
        non_cash_amount_due: String::new(),
        cash_amount_due: String::new(),
        change: dec(change),
        payments_total: dec(m.paid),
        payments_cover_total: covered(cart, &m),
        subtotal_text: money(sub),
        discount_text: money(gross - sub),
        prediscount_subtotal_text: money(gross),
        total_text: money(m.total),
        non_cash_total_text: String::new(),
        cash_total_text: String::new(),
        amount_due_text: money(due),
        cash_amount_due_text: String::new(),
        change_text: money(change),
        payments_total_text: money(m.paid),
    };
    let customer = match cart.customer {
        Some(id) => customer_info(c, id)?,
        None => None,
    };
    let tendered = if due == 0 { String::new() } else { dec(due) };
    Ok(RegisterView {
        mode: cart.mode.clone(),
        item_count: lines.len() as i64,
        total_units: x.qty(units),
        lines,
        taxes: taxes
            .iter()
            .map(|(name, pct, amt)| TaxLine {
                key: format!("{name} {}%", short(*pct, 3)),
                name: name.clone(),
                tax_group: format!("{}% {name}", short(*pct, 3)),
                tax_type: if inc { 0 } else { 1 },
                rate: short(*pct, 3),
                basis: dec(sub),
                amount: dec(*amt),
                print_sequence: None,
                sales_tax_code_id: None,
                jurisdiction_id: None,
                tax_category_id: None,
                rounding_code: 1,
                text: format!("{} {}% {}", name, short(*pct, 3), money(*amt)),
            })
            .collect(),
        payments: cart
            .payments
            .iter()
            .map(|(k, v)| PaymentLine {
                key: k.clone(),
                payment_type: k.clone(),
                amount: dec(*v),
                cash_refund: dec(0),
                is_cash_adjustment: false,
                text: format!("{} {}", k, money(*v)),
            })
            .collect(),
        totals,
        tax_exclusive_subtotal: dec(if inc { sub - tax_sum } else { sub }),
        cash_rounding: false,
        cash_mode: None,
        selected_payment_type: cart.pay_type.clone(),
        invoice_number: cart.invoice.clone(),
        quote_number: None,
        work_order_number: None,
        customer,
        buyer: sp.map(|sp| buyer_of(cart, Some(sp))),
        vat_exempt: special.as_ref().is_some_and(|s| s.vat_exempt > 0),
        special,
        price_work_orders: cart.price_work_orders,
        pos_mode: pos_mode(&cart.mode),
        error: None,
        warning: None,
        success: None,
        amount_tendered: tendered.clone(),
        amount_tendered_cash: tendered,
        complete_offered: !cart.lines.is_empty() && (!pos_mode(&cart.mode) || covered(cart, &m)),
        line_taxes,
        refused_complete: None,
    })
}

/// What a customer has paid in completed sales and returns.
fn paid_by(c: &Connection, id: i64) -> R<i64> {
    let sql = "SELECT coalesce(sum(total), 0) FROM sales WHERE customer_id = ?1 AND status = 0";
    c.query_row(sql, [id], |r| r.get(0)).map_err(err)
}

fn customer_info(c: &Connection, id: i64) -> R<Option<CustomerInfo>> {
    let sql = "SELECT discount, discount_type, discount_code FROM customers WHERE person_id = ?1";
    let found: Option<(i64, i64, String)> =
        ask(c, sql, [id], |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?)))?;
    let paid = paid_by(c, id)?;
    Ok(found.map(|(d, t, code)| CustomerInfo {
        customer_id: id,
        discount: Some(short(d, 2)),
        discount_type: Some(t),
        discount_code: code,
        rewards: None,
        total_paid: Some(dec(paid)),
    }))
}

fn customer_panel(c: &Connection, x: &Ctx, id: i64) -> R<Option<CustomerPanel>> {
    let paid = paid_by(c, id)?;
    let sql = "SELECT trim(p.first_name || ' ' || p.last_name), p.email,
             trim(c.address_1 || ' ' || c.address_2), trim(c.city || ' ' || c.state || ' ' || c.zip),
             c.discount, c.discount_type, c.discount_code
         FROM people p JOIN customers c ON c.person_id = p.person_id WHERE p.person_id = ?1";
    ask(c, sql, [id], |r| {
        let (d, t): (i64, i64) = (r.get(4)?, r.get(5)?);
        Ok(CustomerPanel {
            customer_id: id,
            name: r.get(0)?,
            email: r.get(1)?,
            address: r.get(2)?,
            location: r.get(3)?,
            discount_code: r.get(6)?,
            discount_text: match (d, t) {
                (0, _) => String::new(),
                (d, 1) => x.money(d),
                (d, _) => format!("{}%", short(d, 2)),
            },
            rewards: false,
            total_text: x.money(paid),
        })
    })
}

fn mode_key(m: &SaleMode) -> &'static str {
    match m {
        SaleMode::Sale => "mode_sale",
        SaleMode::Return => "mode_return",
        SaleMode::Quote => "mode_quote",
        SaleMode::WorkOrder => "mode_work_order",
        SaleMode::Invoice => "mode_invoice",
    }
}

fn modes(info: &ShopInfo) -> Vec<SaleMode> {
    let mut v = vec![SaleMode::Sale, SaleMode::Return, SaleMode::Quote];
    if info.work_orders_enabled {
        v.push(SaleMode::WorkOrder);
    }
    if info.invoices_enabled {
        v.push(SaleMode::Invoice);
    }
    v
}

fn branches(c: &Connection, person: Option<i64>) -> R<Vec<Branch>> {
    rows(
        c,
        "SELECT b.location_id, b.name FROM branches b WHERE b.deleted = 0 AND (?1 IS NULL OR EXISTS
         (SELECT 1 FROM grants g WHERE g.person_id = ?1 AND g.permission = 'sales_' || b.location_id))
         ORDER BY b.location_id",
        [person],
        |r| Ok(Branch { location_id: r.get(0)?, name: r.get(1)? }),
    )
}

/// The drawer card, while no shift is open at the sale's branch for someone who keeps cash-ups.
fn cash_card(c: &Connection, s: &S, location: i64, now: &str) -> R<Option<CashCard>> {
    let open = "SELECT count(*) FROM cashups WHERE location_id = ?1 AND close_date IS NULL AND deleted = 0";
    if c.query_row(open, [location], |r| r.get::<_, i64>(0))
        .map_err(err)?
        > 0
    {
        return Ok(None);
    }
    let shift =
        "SELECT coalesce(max(shift), 0) + 1 FROM cashups WHERE location_id = ?1 AND deleted = 0
         AND substr(open_date, 1, 10) = substr(?2, 1, 10)";
    let last = "SELECT closed_amount_cash FROM cashups WHERE location_id = ?1 AND deleted = 0
         AND close_date IS NOT NULL ORDER BY close_date DESC LIMIT 1";
    let receipt = "SELECT max(sale_id) FROM sales WHERE employee_id = ?1 AND status = ?2";
    Ok(Some(CashCard {
        shift: c
            .query_row(shift, params![location, now], |r| r.get(0))
            .map_err(err)?,
        amount_text: String::new(),
        default_text: ask(c, last, [location], |r| r.get(0))?
            .map(dec)
            .unwrap_or_default(),
        cashier: person_name(c, s.shop.person_id)?,
        kept_scan: None,
        last_receipt: ask(c, receipt, [s.shop.person_id, DONE], |r| r.get(0))?.flatten(),
        can_takings: false,
        wallets: vec![],
    }))
}

pub fn screen(s: &S, now: String) -> R<RegisterScreen> {
    let cart = load(s)?;
    let x = Ctx::of(s)?;
    let sh = &s.shop;
    let dev = shop::device(sh)?;
    let drawer = sh.may("cashups")?;
    let (can_price, can_item, can_customer) = (
        sh.may("sales_change_price")? || sh.may("employees")?,
        sh.may("items")?,
        sh.may("customers")?,
    );
    sh.db(|c| {
        let card = if drawer {
            cash_card(c, s, cart.location, &now)?
        } else {
            None
        };
        let view = db::get(c, "meta", &format!("register_view_{}", sh.person_id))?;
        Ok(RegisterScreen {
            // Cash in and out needs the cashups grant and the shift's drawer open (no cash card).
            can_drawer: drawer && card.is_none(),
            cash_card: card,
            mode: cart.mode.clone(),
            modes: modes(&x.info)
                .into_iter()
                .map(|m| ModeOption {
                    label_key: mode_key(&m).into(),
                    mode: m,
                })
                .collect(),
            branches: branches(c, Some(sh.person_id))?,
            branch: cart.location,
            payment_types: PAYMENT_TYPES
                .iter()
                .map(|t| PaymentOption {
                    payment_type: t.to_string(),
                    label_key: None,
                })
                .collect(),
            can_change_price: can_price,
            can_takings: false,
            can_new_item: can_item,
            can_new_customer: can_customer,
            invoice_enabled: x.info.invoices_enabled,
            print_after_sale: db::get(c, "config", "print_after_sale")?.as_deref() == Some("1"),
            stock_names: branches(c, None)?,
            machine: dev.machine.map(|m| MachineName {
                machine_id: m.machine_id,
                name: dev.name.clone(),
            }),
            machine_notice: false,
            machine_can_set: false,
            // The person's own choice ("tiles"/"list") first, else the shop's setting ("grid"/"list").
            layout: if matches!(
                view.or(db::get(c, "config", "register_layout")?).as_deref(),
                Some("tiles" | "grid")
            ) {
                RegisterLayout::Tiles
            } else {
                RegisterLayout::List
            },
            mode_label_key: mode_key(&cart.mode).into(),
            customer_required_key: String::new(),
            customer: match cart.customer {
                Some(id) => customer_panel(c, &x, id)?,
                None => None,
            },
            comment: cart.comment.clone(),
            stale_shift: None,
        })
    })
}

pub fn page(s: &S) -> R<RegisterView> {
    view(s, &load(s)?)
}

pub fn search_items(s: &S, term: String) -> R<Vec<Suggestion>> {
    need(&s.shop, "sales")?;
    let like = format!("%{}%", term.trim());
    let x = Ctx::of(s)?;
    s.shop.db(|c| {
        let mut v = rows(
            c,
            "SELECT item_id, name, coalesce(item_number, ''), unit_price FROM items
             WHERE deleted = 0 AND (name LIKE ?1 OR item_number LIKE ?1 OR category LIKE ?1)
             ORDER BY name LIMIT 25",
            [&like],
            |r| Ok((r.get::<_, i64>(0)?, r.get::<_, String>(1)?, r.get::<_, String>(2)?, r.get::<_, i64>(3)?)),
        )?
        .into_iter()
        .map(|(id, name, num, price)| Suggestion {
            value: id.to_string(),
            label: if num.is_empty() {
                format!("{name} · {}", x.money(price))
            } else {
                format!("{name} ({num}) · {}", x.money(price))
            },
        })
        .collect::<Vec<_>>();
        v.extend(rows(
            c,
            "SELECT item_kit_id, name FROM item_kits WHERE deleted = 0 AND (name LIKE ?1 OR item_kit_number LIKE ?1)
             ORDER BY name LIMIT 10",
            [&like],
            |r| Ok(Suggestion { value: format!("KIT {}", r.get::<_, i64>(0)?), label: r.get(1)? }),
        )?);
        Ok(v)
    })
}

pub fn search_gift_cards(s: &S, term: String) -> R<Vec<String>> {
    need(&s.shop, "sales")?;
    s.shop.db(|c| {
        rows(
            c,
            "SELECT giftcard_number FROM giftcards WHERE deleted = 0 AND giftcard_number LIKE ?1
             ORDER BY giftcard_number LIMIT 25",
            [format!("{}%", term.trim())],
            |r| r.get(0),
        )
    })
}

pub fn search_customers(s: &S, term: String) -> R<Vec<CustomerSuggestion>> {
    need(&s.shop, "sales")?;
    s.shop.db(|c| {
        rows(
            c,
            "SELECT p.person_id, trim(p.first_name || ' ' || p.last_name), c.company_name, p.email, p.phone
             FROM people p JOIN customers c ON c.person_id = p.person_id
             WHERE p.deleted = 0 AND (p.first_name || ' ' || p.last_name LIKE ?1 OR c.company_name LIKE ?1
               OR p.email LIKE ?1 OR p.phone LIKE ?1 OR c.account_number LIKE ?1)
             ORDER BY p.last_name, p.first_name LIMIT 25",
            [format!("%{}%", term.trim())],
            |r| {
                let name: String = r.get(1)?;
                let extra: Vec<String> = [r.get::<_, String>(2)?, r.get(3)?, r.get(4)?]
                    .into_iter()
                    .filter(|t| !t.is_empty())
                    .collect();
                Ok(CustomerSuggestion {
                    customer_id: r.get(0)?,
                    label: if extra.is_empty() { name.clone() } else { format!("{name} ({})", extra.join(", ")) },
                    name,
                })
            },
        )
    })
}

pub fn select_customer(s: &S, customer_id: i64) -> R<RegisterView> {
    change(s, |c, cart| {
        let Some((d, fixed)) = customer_discount(c, customer_id)? else {
            return Ok(()); // no such customer: the view comes back without one
        };
        cart.customer = Some(customer_id);
        for l in cart.lines.iter_mut().filter(|l| l.discount == 0) {
            l.discount = d;
            l.fixed = fixed;
        }
        Ok(())
    })
}

pub fn remove_customer(s: &S) -> R<RegisterView> {
    change(s, |_, cart| {
        cart.customer = None;
        Ok(())
    })
}

pub fn set_mode(s: &S, mode: SaleMode) -> R<RegisterView> {
    let branch = load(s)?.location;
    set_mode_and_branch(s, mode, branch)
}

pub fn set_mode_and_branch(s: &S, mode: SaleMode, branch: i64) -> R<RegisterView> {
    let allowed = s.shop.db(|c| branches(c, Some(s.shop.person_id)))?;
    if !allowed.iter().any(|b| b.location_id == branch) {
        return Err(PosException::NoBranch {
            can_set: s.shop.may("config")?,
        });
    }
    let info = shop::info(&s.shop)?;
    if !modes(&info).contains(&mode) {
        return Err(bad("this sale mode is not turned on"));
    }
    change(s, |_, cart| {
        let flip = (cart.mode == SaleMode::Return) != (mode == SaleMode::Return);
        if flip {
            cart.lines.iter_mut().for_each(|l| l.qty = -l.qty);
            cart.payments.clear();
        }
        if cart.location != branch {
            cart.lines
                .iter_mut()
                .filter(|l| l.location == cart.location)
                .for_each(|l| l.location = branch);
        }
        cart.mode = mode;
        cart.location = branch;
        Ok(())
    })
}

pub fn set_stock_location(s: &S, location: i64) -> R<()> {
    set_mode_and_branch(s, load(s)?.mode, location).map(|_| ())
}

pub fn set_payment_type(s: &S, payment_type: String) -> R<RegisterView> {
    if !PAYMENT_TYPES.contains(&payment_type.as_str()) {
        return Err(bad(format!("unknown payment type {payment_type}")));
    }
    change(s, |_, cart| {
        cart.pay_type = Some(payment_type);
        Ok(())
    })
}

pub fn add_payment(s: &S, payment_type: String, amount: String) -> R<RegisterView> {
    if !PAYMENT_TYPES.contains(&payment_type.as_str()) {
        return Err(bad(format!("unknown payment type {payment_type}")));
    }
    change(s, |c, cart| {
        if cart.lines.is_empty() {
            return Err(bad("the sale has no items"));
        }
        let (m, _, _) = sums(c, cart)?;
        let due = m.total - m.paid;
        cart.pay_type = Some(payment_type.clone());
        let (key, value) = if payment_type == GIFT {
            let number = amount.trim();
            let left: i64 = ask(
                c,
                "SELECT value FROM giftcards WHERE giftcard_number = ?1 AND deleted = 0",
                [number],
                |r| r.get(0),
            )?
            .ok_or_else(|| bad(format!("no gift card {number}")))?;
            let key = format!("{GIFT}:{number}");
            let used: i64 = cart
                .payments
                .iter()
                .filter(|p| p.0 == key)
                .map(|p| p.1)
                .sum();
            let left = left - used;
            if left <= 0 {
                return Err(bad(format!("gift card {number} has no balance left")));
            }
            (key, left.min(due.max(0)))
        } else {
            let mut v = self::amount(&amount, 2)?;
            if cart.mode == SaleMode::Return && v > 0 {
                v = -v;
            }
            (payment_type.clone(), v)
        };
        if value == 0 {
            return Err(bad("the amount is zero"));
        }
        match cart.payments.iter_mut().find(|p| p.0 == key) {
            Some(p) => p.1 += value,
            None => cart.payments.push((key, value)),
        }
        Ok(())
    })
}

pub fn delete_payment(s: &S, key: String) -> R<RegisterView> {
    change(s, |_, cart| {
        cart.payments.retain(|p| p.0 != key);
        Ok(())
    })
}

pub fn set_price_work_orders(s: &S, priced: bool) -> R<()> {
    change(s, |_, cart| {
        cart.price_work_orders = priced;
        Ok(())
    })
    .map(|_| ())
}

pub fn set_print_after_sale(s: &S, ticked: bool) -> R<()> {
    need(&s.shop, "sales")?;
    s.shop.db(|c| {
        db::set(
            c,
            "config",
            "print_after_sale",
            if ticked { "1" } else { "0" },
        )
    })
}

pub fn add_item(s: &S, item: String) -> R<RegisterView> {
    let code = item.trim().to_string();
    change(s, |c, cart| {
        if let Some(id) = find_item(c, &code)? {
            return add_line(c, cart, id, 1000);
        }
        match kit_of(c, &code)? {
            Some(parts) => parts
                .into_iter()
                .try_for_each(|(id, q)| add_line(c, cart, id, q)),
            None => Err(bad(format!("no item matches '{code}'"))),
        }
    })
}

pub fn delete_line(s: &S, line: i64) -> R<RegisterView> {
    change(s, |_, cart| {
        cart.lines.retain(|l| l.line != line);
        if cart.lines.is_empty() {
            cart.payments.clear();
        }
        Ok(())
    })
}

pub fn edit_line(s: &S, line: i64, edit: LineEdit) -> R<RegisterView> {
    let can_price = s.shop.may("sales_change_price")? || s.shop.may("employees")?;
    change(s, |c, cart| {
        let mode = cart.mode.clone();
        let l = cart
            .lines
            .iter_mut()
            .find(|l| l.line == line)
            .ok_or_else(|| bad(format!("no line {line}")))?;
        fn typed(t: &Option<String>) -> Option<&str> {
            t.as_deref().map(str::trim).filter(|t| !t.is_empty())
        }
        if let Some(p) = typed(&edit.price) {
            let p = amount(p, 2)?;
            if p != l.price {
                if !can_price {
                    return Err(PosException::NoPermission {
                        module: "sales_change_price".into(),
                        can_grant_self: false,
                    });
                }
                if p < 0 {
                    return Err(bad("a price cannot be negative"));
                }
                l.price = p;
            }
        }
        if let Some(q) = typed(&edit.quantity) {
            let q = amount(q, 3)?;
            if q == 0 {
                return Err(bad("the quantity cannot be 0"));
            }
            l.qty = if mode == SaleMode::Return {
                -q.abs()
            } else {
                q
            };
        }
        if let Some(k) = &edit.discount_kind {
            l.fixed = *k == DiscountKind::Fixed;
        }
        if let Some(d) = edit.discount.as_deref().map(str::trim) {
            let d = if d.is_empty() { 0 } else { amount(d, 2)? };
            if d < 0 || (!l.fixed && d > 10000) || (l.fixed && d > l.price) {
                return Err(bad("the discount is out of range"));
            }
            l.discount = d;
        }
        if let Some(t) = typed(&edit.discounted_total) {
            let t = amount(t, 2)?;
            if l.qty != 0 && item(c, l.item_id)?.map(|i| i.item_type) == Some(2) {
                l.price = (t as i128 * 1000 / l.qty as i128) as i64;
                l.discount = 0;
            }
        }
        if let Some(d) = &edit.description {
            l.description = d.trim().into();
        }
        if let Some(sn) = &edit.serial_number {
            l.serial = sn.trim().into();
        }
        if let Some(loc) = edit.location {
            l.location = loc;
        }
        Ok(())
    })
}

fn buyer_of(cart: &Cart, sp: Option<Special>) -> SpecialBuyer {
    let b = cart.buyer.clone().unwrap_or(BuyerFields {
        id_number: None,
        name: None,
        tin: None,
        child_name: None,
        child_birth_date: None,
    });
    let code = sp.map(|s| s.0).unwrap_or("");
    SpecialBuyer {
        code: code.into(),
        id_label: funcs::special_id_label(code.into()).unwrap_or_default(),
        id_number: b.id_number.unwrap_or_default(),
        name: b.name.unwrap_or_default(),
        tin: b.tin.unwrap_or_default(),
        child_name: b.child_name.unwrap_or_default(),
        child_birth_date: b.child_birth_date.unwrap_or_default(),
        required: sp.is_some(),
    }
}

pub fn buyer(s: &S) -> R<SpecialBuyer> {
    let cart = load(s)?;
    let sp = s.shop.db(|c| special_of(c, &cart))?;
    Ok(buyer_of(&cart, sp))
}

pub fn set_buyer(s: &S, fields: BuyerFields) -> R<()> {
    change(s, |_, cart| {
        cart.buyer = Some(fields);
        Ok(())
    })
    .map(|_| ())
}

pub fn set_invoice_number(s: &S, number: String) -> R<()> {
    change(s, |_, cart| {
        cart.invoice = number.trim().into();
        Ok(())
    })
    .map(|_| ())
}

pub fn set_comment(s: &S, comment: String) -> R<()> {
    change(s, |_, cart| {
        cart.comment = comment;
        Ok(())
    })
    .map(|_| ())
}

// ---- holds ----

pub fn suspended_sales(s: &S) -> R<SuspendedList> {
    need(&s.shop, "sales")?;
    s.shop.db(|c| {
        let sales = rows(
            c,
            "SELECT s.sale_id, s.mode, s.sale_time, s.customer_id, s.employee_id, s.comment FROM sales s
             WHERE s.status = ?1 ORDER BY s.sale_id",
            [HELD],
            |r| Ok((r.get::<_, i64>(0)?, r.get::<_, String>(1)?, r.get(2)?, r.get::<_, Option<i64>>(3)?, r.get::<_, i64>(4)?, r.get(5)?)),
        )?;
        let mut out = vec![];
        for (id, mode, time, cust, emp, comment) in sales {
            out.push(SuspendedSale {
                sale_id: id,
                sale_type: sale_type(&mode),
                document: format!("POS {id}"),
                sale_time: time,
                customer_id: cust,
                customer_name: match cust {
                    Some(c2) => Some(person_name(c, c2)?),
                    None => None,
                },
                employee_id: Some(emp),
                employee_name: Some(person_name(c, emp)?),
                comment,
                table: String::new(),
            });
        }
        Ok(SuspendedList { sales: out, show_tables: false })
    })
}

fn sale_type(mode: &str) -> i64 {
    match mode {
        "Return" => 4,
        "Quote" => 2,
        "WorkOrder" => 3,
        "Invoice" => 1,
        _ => 0,
    }
}

fn mode_text(m: &SaleMode) -> String {
    serde_json::to_value(m)
        .ok()
        .and_then(|v| v.as_str().map(String::from))
        .unwrap_or_default()
}

/// Writes the cart as a sale row (a new one, or over `id`) with its lines and payments.
fn write_sale(c: &Connection, s: &S, cart: &Cart, status: i64, now: &str, total: i64) -> R<i64> {
    let j = serde_json::to_string(cart).map_err(|e| PosException::Internal {
        detail: e.to_string(),
    })?;
    c.execute(
        "INSERT INTO sales (sale_time, customer_id, employee_id, location_id, mode, status, comment, invoice_number, total, cart)
         VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)",
        params![
            now,
            cart.customer,
            s.shop.person_id,
            cart.location,
            mode_text(&cart.mode),
            status,
            cart.comment,
            (!cart.invoice.is_empty()).then(|| cart.invoice.clone()),
            total,
            j
        ],
    )
    .map_err(err)?;
    let id = c.last_insert_rowid();
    for l in &cart.lines {
        let cost = item(c, l.item_id)?.map(|i| i.cost).unwrap_or(0);
        c.execute(
            "INSERT INTO sales_items (sale_id, line, item_id, description, serial_number, quantity, cost_price, unit_price,
             discount, discount_type, location_id) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11)",
            params![id, l.line, l.item_id, l.description, l.serial, l.qty, cost, l.price, l.discount, l.fixed as i64, l.location],
        )
        .map_err(err)?;
    }
    for (k, v) in &cart.payments {
        c.execute(
            "INSERT INTO sales_payments (sale_id, payment_type, amount) VALUES (?1, ?2, ?3)",
            params![id, k, v],
        )
        .map_err(err)?;
    }
    Ok(id)
}

fn drop_sale(c: &Connection, id: i64) -> R<()> {
    for t in ["sales_payments", "sales_items", "sales"] {
        c.execute(&format!("DELETE FROM {t} WHERE sale_id = ?1"), [id])
            .map_err(err)?;
    }
    Ok(())
}

fn tx<T>(c: &Connection, f: impl FnOnce() -> R<T>) -> R<T> {
    c.execute_batch("BEGIN IMMEDIATE").map_err(err)?;
    let r = f();
    c.execute_batch(if r.is_ok() { "COMMIT" } else { "ROLLBACK" })
        .map_err(err)?;
    r
}

/// Starts a fresh cart in the same mode and branch.
fn fresh(cart: &Cart) -> Cart {
    let mut n = Cart::new(cart.location);
    n.mode = if cart.mode == SaleMode::Return {
        SaleMode::Sale
    } else {
        cart.mode.clone()
    };
    n.pay_type = cart.pay_type.clone();
    n
}

pub fn suspend(s: &S, now: String) -> R<RegisterView> {
    let cart = load(s)?;
    if cart.lines.is_empty() {
        return Err(bad("the sale has no items"));
    }
    let next = fresh(&cart);
    s.shop.db(|c| {
        tx(c, || {
            if let Some(h) = cart.held {
                drop_sale(c, h)?;
            }
            let mut held = cart.clone();
            held.held = None;
            let total = sums(c, &held)?.0.total;
            write_sale(c, s, &held, HELD, &now, total)?;
            store(c, s.shop.person_id, &next)
        })
    })?;
    view(s, &next)
}

pub fn unsuspend(s: &S, sale_id: i64) -> R<RegisterView> {
    if !load(s)?.lines.is_empty() {
        return Err(bad("finish or hold the open sale first"));
    }
    let mut held = s.shop.db(|c| {
        let sql = "SELECT cart, status FROM sales WHERE sale_id = ?1";
        let (j, status): (String, i64) = ask(c, sql, [sale_id], |r| Ok((r.get(0)?, r.get(1)?)))?
            .ok_or_else(|| bad(format!("no held sale {sale_id}")))?;
        match status {
            HELD => parse::<Cart>(&j),
            RESUMED => Err(PosException::HeldByAnother {
                sale_id,
                key: "rpos_sales_held_by_another".into(),
            }),
            _ => Err(bad(format!("sale {sale_id} is not held"))),
        }
    })?;
    held.held = Some(sale_id);
    s.shop.db(|c| {
        tx(c, || {
            c.execute(
                "UPDATE sales SET status = ?1 WHERE sale_id = ?2",
                [RESUMED, sale_id],
            )
            .map_err(err)?;
            store(c, s.shop.person_id, &held)
        })
    })?;
    view(s, &held)
}

pub fn discard_suspended_sale(s: &S, _now: String) -> R<RegisterView> {
    let cart = load(s)?;
    let next = fresh(&cart);
    s.shop.db(|c| {
        tx(c, || {
            if let Some(h) = cart.held.or(cart.kept) {
                drop_sale(c, h)?;
            }
            store(c, s.shop.person_id, &next)
        })
    })?;
    view(s, &next)
}

/// Clears the open sale; a resumed held sale goes back on hold.
pub fn cancel(s: &S, _now: String) -> R<RegisterView> {
    let cart = load(s)?;
    let mut next = fresh(&cart);
    next.mode = cart.mode.clone();
    s.shop.db(|c| {
        tx(c, || {
            if let Some(h) = cart.held {
                c.execute("UPDATE sales SET status = ?1 WHERE sale_id = ?2", [HELD, h])
                    .map_err(err)?;
            }
            store(c, s.shop.person_id, &next)
        })
    })?;
    view(s, &next)
}

// ---- completing ----

fn layout_of(mode: &SaleMode) -> &'static str {
    match mode {
        SaleMode::Quote => "quote",
        SaleMode::WorkOrder => "work_order",
        SaleMode::Invoice => "invoice",
        _ => "receipt",
    }
}

fn document(c: &Connection, x: &Ctx, id: i64, reprint: bool) -> R<SaleDocument> {
    let (j, status): (String, i64) = ask(
        c,
        "SELECT cart, status FROM sales WHERE sale_id = ?1",
        [id],
        |r| Ok((r.get(0)?, r.get(1)?)),
    )?
    .ok_or_else(|| bad(format!("no sale {id}")))?;
    let cart: Cart = parse(&j)?;
    let v = view_in(c, x, &cart)?;
    let mut left = None;
    for (k, _) in &cart.payments {
        if let Some(n) = k.strip_prefix("Gift Card:") {
            left = ask(
                c,
                "SELECT value FROM giftcards WHERE giftcard_number = ?1",
                [n],
                |r| r.get::<_, i64>(0),
            )?
            .map(dec);
        }
    }
    let number = format!("{id}");
    Ok(SaleDocument {
        layout: layout_of(&cart.mode).into(),
        sale_id: id,
        sale_label: Some(format!("POS {id}")),
        status,
        invoice_number: (!cart.invoice.is_empty()).then(|| cart.invoice.clone()),
        quote_number: (cart.mode == SaleMode::Quote).then(|| number.clone()),
        work_order_number: (cart.mode == SaleMode::WorkOrder).then(|| number.clone()),
        discount_code: v
            .special
            .as_ref()
            .map(|s| s.code.clone())
            .unwrap_or_default(),
        totals: v.totals,
        cash_rounding: Some(false),
        cash_mode: None,
        customer: v.customer,
        price_work_orders: cart.price_work_orders,
        lines: v.lines,
        special: v.special,
        taxes: v.taxes,
        payments: v.payments,
        reprint,
        selected_payment_type: cart.pay_type.clone(),
        giftcard_left: left,
        rewards_left: None,
        print_prices: cart.mode != SaleMode::WorkOrder || cart.price_work_orders,
        vat_exempt: v.vat_exempt,
    })
}

pub fn complete(s: &S, now: String) -> R<CompleteResult> {
    let cart = load(s)?;
    let x = Ctx::of(s)?;
    let id = s.shop.db(|c| {
        let (m, _, _) = sums(c, &cart)?;
        if cart.lines.is_empty() || (pos_mode(&cart.mode) && !covered(&cart, &m)) {
            return Ok(None);
        }
        if special_of(c, &cart)?.is_some() && buyer_of(&cart, None).id_number.trim().is_empty() {
            return Ok(None);
        }
        tx(c, || {
            if let Some(h) = cart.held {
                drop_sale(c, h)?;
            }
            let mut done = cart.clone();
            done.held = None;
            let status = if pos_mode(&cart.mode) { DONE } else { KEPT };
            crate::free::room_for(c, "sales", &now)?;
            let id = write_sale(c, s, &done, status, &now, m.total)?;
            settle(c, s, &done, -1, &now, id)?;
            let mut next = fresh(&cart);
            next.kept = (status == KEPT).then_some(id);
            store(c, s.shop.person_id, &next)?;
            Ok(Some(id))
        })
    })?;
    match id {
        Some(id) => Ok(CompleteResult::Saved {
            document: s.shop.db(|c| document(c, &x, id, false))?,
        }),
        None => {
            let mut page = view(s, &cart)?;
            if page
                .buyer
                .as_ref()
                .is_some_and(|b| b.id_number.trim().is_empty())
            {
                page.error = Some(msg("rpos_sales_buyer_id_required", &[]));
            }
            Ok(CompleteResult::Refused { page })
        }
    }
}

pub fn reprint(s: &S, sale_id: i64) -> R<SaleDocument> {
    need(&s.shop, "sales")?;
    let x = Ctx::of(s)?;
    s.shop.db(|c| document(c, &x, sale_id, true))
}

pub fn sales_row(s: &S, sale_id: i64) -> R<Option<SalesListRow>> {
    need(&s.shop, "sales")?;
    let x = Ctx::of(s)?;
    s.shop.db(|c| {
        let Ok(d) = document(c, &x, sale_id, false) else {
            return Ok(None);
        };
        let cust = ask(
            c,
            "SELECT customer_id FROM sales WHERE sale_id = ?1",
            [sale_id],
            |r| r.get(0),
        )?
        .flatten();
        Ok(Some(SalesListRow {
            sale_id,
            status: d.status,
            invoice_number: d.invoice_number,
            quote_number: d.quote_number,
            customer_id: cust,
            cash_adjustment: dec(0),
            cash_refund: dec(0),
            amount_due: d.totals.total,
            amount_tendered: d.totals.payments_total,
            change_due: Some(d.totals.change),
            payment_type: d.payments.first().map(|p| p.payment_type.clone()),
        }))
    })
}

/// Moves a sale's stock and gift card value: out when sold (`sign` -1), back when voided (+1).
fn settle(c: &Connection, s: &S, cart: &Cart, sign: i64, now: &str, id: i64) -> R<()> {
    if !pos_mode(&cart.mode) {
        return Ok(());
    }
    let reason = if sign < 0 { "sale" } else { "void" };
    for l in &cart.lines {
        if item(c, l.item_id)?.map(|i| i.stock_type) != Some(0) {
            continue;
        }
        let q = sign * l.qty;
        c.execute(
            "INSERT INTO stock (item_id, location_id, thousandths) VALUES (?1, ?2, ?3)
             ON CONFLICT (item_id, location_id) DO UPDATE SET thousandths = thousandths + ?3",
            params![l.item_id, l.location, q],
        )
        .map_err(err)?;
        c.execute(
            "INSERT INTO inventory (item_id, location_id, person_id, at, change, reason, comment)
             VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)",
            params![
                l.item_id,
                l.location,
                s.shop.person_id,
                now,
                q,
                reason,
                format!("POS {id}")
            ],
        )
        .map_err(err)?;
    }
    for (k, v) in &cart.payments {
        if let Some(n) = k.strip_prefix("Gift Card:") {
            let sql = "UPDATE giftcards SET value = value + ?1 WHERE giftcard_number = ?2";
            c.execute(sql, params![sign * v, n]).map_err(err)?;
        }
    }
    Ok(())
}

/// Voids a completed sale: its stock and gift card value come back.
pub fn delete_sale(s: &S, sale_id: i64, now: String) -> R<()> {
    need(&s.shop, "sales")?;
    if !s.shop.may("employees")? {
        return Err(PosException::NoPermission {
            module: "sales_delete".into(),
            can_grant_self: false,
        });
    }
    s.shop.db(|c| {
        tx(c, || {
            let sql = "SELECT cart FROM sales WHERE sale_id = ?1 AND status = ?2";
            let j: String = ask(c, sql, [sale_id, DONE], |r| r.get(0))?
                .ok_or_else(|| bad(format!("no completed sale {sale_id}")))?;
            settle(c, s, &parse(&j)?, 1, &now, sale_id)?;
            let sql = "UPDATE sales SET status = ?1 WHERE sale_id = ?2";
            c.execute(sql, [VOID, sale_id]).map_err(err)?;
            Ok(())
        })
    })
}

/// Opens the drawer's shift at the sale's branch with the typed opening cash.
pub fn open_cash(s: &S, amount: String, now: String) -> R<OpenCashResult> {
    need(&s.shop, "cashups")?;
    let cart = load(s)?;
    let opened = s.shop.db(|c| {
        let Some(card) = cash_card(c, s, cart.location, &now)? else {
            return Ok(Ok(None));
        };
        let v = match amount.trim() {
            "" => return Ok(Err("rpos_cashups_amount_required")),
            t => match parse_amount(t.into(), 2) {
                Ok(v) if v >= 0 => v,
                _ => return Ok(Err("cashups_amount_number")),
            },
        };
        c.execute(
            "INSERT INTO cashups (location_id, shift, open_date, open_employee_id, open_amount_cash)
             VALUES (?1, ?2, ?3, ?4, ?5)",
            params![cart.location, card.shift, now, s.shop.person_id, v],
        )
        .map_err(err)?;
        Ok(Ok(Some(c.last_insert_rowid())))
    })?;
    match opened {
        Err(key) => Ok(OpenCashResult::NotOpened {
            error: msg(key, &[]),
        }),
        Ok(shift) => Ok(OpenCashResult::Opened {
            page: view(s, &cart)?,
            shift,
        }),
    }
}

/// The open sale kept from before this session started; never fails (the binding has no error
/// handler), a problem is reported in the record.
pub fn recovery(s: &S) -> R<Recovery> {
    let r = s.shop.db(|c| {
        ask(
            c,
            "SELECT cart, saved_at FROM carts WHERE person_id = ?1",
            [s.shop.person_id],
            |r| Ok((r.get::<_, String>(0)?, r.get::<_, String>(1)?)),
        )
    });
    Ok(match r {
        Ok(Some((j, at))) => match serde_json::from_str::<Cart>(&j) {
            Ok(cart) => Recovery {
                restored: !cart.lines.is_empty(),
                lines: cart.lines.len() as i64,
                saved_at: Some(at),
                problem: None,
            },
            Err(e) => Recovery {
                restored: false,
                lines: 0,
                saved_at: Some(at),
                problem: Some(e.to_string()),
            },
        },
        Ok(None) => Recovery {
            restored: false,
            lines: 0,
            saved_at: None,
            problem: None,
        },
        Err(e) => Recovery {
            restored: false,
            lines: 0,
            saved_at: None,
            problem: Some(format!("{e:?}")),
        },
    })
}

// ---- receipt paper ----

fn part(text: String, bold: bool) -> ReceiptPart {
    ReceiptPart {
        key: String::new(),
        args: vec![],
        text,
        bold,
    }
}

fn cell(text: String, align: ReceiptAlign, bold: bool) -> ReceiptCell {
    ReceiptCell {
        parts: vec![part(text, bold)],
        span: 1,
        align,
        size: 100,
        rule_above: ReceiptRule::None,
        rule_below: ReceiptRule::None,
        id: String::new(),
    }
}

pub fn receipt(s: &S, sale_id: i64, now: String) -> R<Receipt> {
    need(&s.shop, "sales")?;
    let x = Ctx::of(s)?;
    let (d, cashier) = s.shop.db(|c| {
        let emp: i64 = ask(
            c,
            "SELECT employee_id FROM sales WHERE sale_id = ?1",
            [sale_id],
            |r| r.get(0),
        )?
        .unwrap_or(0);
        Ok((document(c, &x, sale_id, false)?, person_name(c, emp)?))
    })?;
    let center = |t: String, bold: bool| ReceiptBlock::Line {
        cell: cell(t, ReceiptAlign::Center, bold),
        space_below: 0,
    };
    let row = |table: i64, cells: Vec<ReceiptCell>| ReceiptBlock::Row {
        table,
        cells,
        id: String::new(),
    };
    let mut b = vec![
        center(x.info.name.clone(), true),
        center(x.info.address.clone(), false),
        center(x.info.phone.clone(), false),
    ];
    b.push(center(
        format!("{} {}", d.sale_label.clone().unwrap_or_default(), now),
        false,
    ));
    if !cashier.is_empty() {
        b.push(center(format!("Cashier: {cashier}"), false));
    }
    for l in &d.lines {
        b.push(row(
            0,
            vec![ReceiptCell {
                span: 3,
                ..cell(l.name.clone(), ReceiptAlign::Left, false)
            }],
        ));
        b.push(row(
            0,
            vec![
                cell(String::new(), ReceiptAlign::Left, false),
                cell(
                    format!("{} x {}", l.quantity_text, l.price_text),
                    ReceiptAlign::Right,
                    false,
                ),
                cell(l.discounted_total_text.clone(), ReceiptAlign::Right, false),
            ],
        ));
    }
    let two = |a: String, v: String, bold: bool| {
        let mut label = cell(a.clone(), ReceiptAlign::Left, bold);
        if a.starts_with("receipt_") {
            label.parts[0].key = a; // a word the app looks up
        }
        row(1, vec![label, cell(v, ReceiptAlign::Right, bold)])
    };
    for t in &d.taxes {
        b.push(two(
            format!("{} {}%", t.name, t.rate),
            x.money(parse_amount(t.amount.clone(), 2).unwrap_or(0)),
            false,
        ));
    }
    b.push(two(
        "receipt_total".into(),
        d.totals.total_text.clone(),
        true,
    ));
    for p in &d.payments {
        b.push(two(
            p.payment_type.split(':').next().unwrap_or("").into(),
            x.money(parse_amount(p.amount.clone(), 2).unwrap_or(0)),
            false,
        ));
    }
    b.push(two(
        "receipt_change".into(),
        d.totals.change_text.clone(),
        true,
    ));
    if !x.info.return_policy.is_empty() {
        b.push(center(x.info.return_policy.clone(), false));
    }
    let table = |id: &str, columns: Vec<i64>| ReceiptTable {
        id: id.into(),
        columns,
        width: 100,
        centered: false,
        space_above: 6,
        space_below: 6,
    };
    Ok(Receipt {
        sale_id,
        number: d.sale_label.unwrap_or_default(),
        template: d.layout.clone(),
        // The app draws the sale's own document on screen and on paper; the blocks stay its spoken text.
        document: Some(d.layout),
        font_size: 12,
        voided: d.status == VOID,
        reprint: None,
        tables: vec![table("items", vec![1, 3, 2]), table("totals", vec![1, 1])],
        blocks: b,
        not_official: shop::device(&s.shop)?.machine.is_none(),
    })
}

// ---- tiles ----

fn hue(name: &str) -> u8 {
    (name
        .bytes()
        .fold(7u32, |h, b| h.wrapping_mul(31).wrapping_add(b as u32))
        % 12) as u8
}

fn tab(value: &str, kind: TilesTabKind, name: &str, icon: &str) -> TilesTab {
    TilesTab {
        value: value.into(),
        kind,
        name: name.into(),
        icon: icon.into(),
        active: false,
    }
}

fn tile(kind: TileKind, value: String, id: i64, name: String, number: String) -> Tile {
    Tile {
        kind,
        value,
        item_id: id,
        title: name.clone(),
        number,
        price_text: String::new(),
        stock: None,
        out_of_stock: false,
        parts: None,
        letter: name
            .chars()
            .next()
            .map(|c| c.to_uppercase().collect())
            .unwrap_or_default(),
        hue: hue(&name),
        held: None,
        name,
    }
}

pub fn tiles(s: &S, query: TilesQuery, now: String) -> R<TilesPage> {
    let cart = load(s)?;
    let x = Ctx::of(s)?;
    let can_new_item = s.shop.may("items")?;
    let count = |c: &Connection, sql: &str, arg: &str| -> R<i64> {
        c.query_row(sql, [arg], |r| r.get(0)).map_err(err)
    };
    s.shop.db(|c| {
        let sql =
            "SELECT DISTINCT category FROM items WHERE deleted = 0 AND category <> '' ORDER BY 1";
        let cats: Vec<String> = rows(c, sql, [], |r| r.get(0))?;
        let kits = count(
            c,
            "SELECT count(*) FROM item_kits WHERE deleted = 0 AND ?1 = ?1",
            "",
        )?;
        let any = count(
            c,
            "SELECT count(*) FROM items WHERE deleted = 0 AND ?1 = ?1",
            "",
        )?;
        let search = query.search.trim().to_string();
        let tab_on = if query.tab.is_empty() {
            "all".into()
        } else {
            query.tab.clone()
        };
        let mut tabs = vec![
            tab("best", TilesTabKind::Best, "rpos_sales_tiles_best", "star"),
            tab(
                "all",
                TilesTabKind::All,
                "rpos_sales_tiles_all",
                "layout-grid",
            ),
        ];
        for n in &cats {
            tabs.push(tab(&format!("cat:{n}"), TilesTabKind::Category, n, ""));
        }
        if kits > 0 {
            tabs.push(tab(
                "kits",
                TilesTabKind::Kits,
                "rpos_sales_tiles_kits",
                "package",
            ));
        }
        for t in tabs.iter_mut() {
            t.active = search.is_empty() && t.value == tab_on;
        }
        let page = query.page.max(1);
        let off = (page as i64 - 1) * TILES_PER_PAGE;
        let (total, tiles) = if tab_on == "kits" && search.is_empty() {
            let sql = "SELECT k.item_kit_id, k.name, coalesce(k.item_kit_number, ''),
                 (SELECT count(*) FROM item_kit_items i WHERE i.item_kit_id = k.item_kit_id)
                 FROM item_kits k WHERE k.deleted = 0 ORDER BY k.name LIMIT ?1 OFFSET ?2";
            let t = rows(c, sql, [TILES_PER_PAGE, off], |r| {
                let id: i64 = r.get(0)?;
                let mut t = tile(TileKind::Kit, format!("KIT {id}"), id, r.get(1)?, r.get(2)?);
                let parts = r.get::<_, i64>(3)?.to_string();
                t.parts = Some(msg("rpos_sales_tiles_parts", &[parts]));
                Ok(t)
            })?;
            (kits, t)
        } else {
            let (filter, arg) = if !search.is_empty() {
                (
                    "(name LIKE ?1 OR item_number LIKE ?1)",
                    format!("%{search}%"),
                )
            } else if let Some(cat) = tab_on.strip_prefix("cat:") {
                ("category = ?1", cat.to_string())
            } else if tab_on == "best" {
                let f = "item_id IN (SELECT si.item_id FROM sales_items si JOIN sales s
                     ON s.sale_id = si.sale_id WHERE s.status = 0 AND s.sale_time >= date(?1, '-30 days'))";
                (f, now.clone())
            } else {
                ("?1 = ?1", String::new())
            };
            let from = format!("FROM items WHERE deleted = 0 AND {filter}");
            let n = count(c, &format!("SELECT count(*) {from}"), &arg)?;
            let sql = format!(
                "SELECT item_id, name, coalesce(item_number, ''), unit_price, stock_type {from}
                 ORDER BY name LIMIT ?2 OFFSET ?3"
            );
            let found = rows(c, &sql, params![arg, TILES_PER_PAGE, off], |r| {
                let id: i64 = r.get(0)?;
                let t = tile(TileKind::Item, id.to_string(), id, r.get(1)?, r.get(2)?);
                Ok((t, r.get::<_, i64>(3)?, r.get::<_, i64>(4)? == 0))
            })?;
            let held = held_qty(c)?;
            let mut t = vec![];
            for (mut tile, price, counted) in found {
                let q = stock(c, tile.item_id, cart.location)?;
                tile.price_text = x.money(price);
                tile.stock = counted.then(|| msg("rpos_sales_tiles_stock", &[x.qty(q)]));
                tile.out_of_stock = counted && q <= 0;
                tile.held = held
                    .iter()
                    .find(|h| h.item_id == tile.item_id)
                    .map(|h| h.held.clone());
                t.push(tile);
            }
            (n, t)
        };
        let more = off + (tiles.len() as i64) < total;
        let left = (total - off - TILES_PER_PAGE).max(0).to_string();
        Ok(TilesPage {
            tabs,
            tab: tab_on,
            note: None,
            found: (!search.is_empty()).then(|| {
                msg(
                    "rpos_sales_tiles_found",
                    &[total.to_string(), search.clone()],
                )
            }),
            state: match (any, tiles.is_empty(), search.is_empty()) {
                (0, _, _) => TilesState::NoItems,
                (_, true, false) => TilesState::NoMatch,
                (_, true, true) => TilesState::EmptyTab,
                _ => TilesState::Tiles,
            },
            search,
            can_new_item,
            tiles,
            page,
            total,
            more: more.then(|| msg("rpos_sales_tiles_more", &[left])),
            next_page: if more { page + 1 } else { 0 },
            best_days: BEST_DAYS,
        })
    })
}

fn held_qty(c: &Connection) -> R<Vec<TileHeld>> {
    rows(
        c,
        "SELECT si.item_id, sum(si.quantity) FROM sales_items si JOIN sales s ON s.sale_id = si.sale_id
         WHERE s.status = ?1 GROUP BY si.item_id",
        [HELD],
        |r| Ok(TileHeld { item_id: r.get(0)?, held: format_quantity(r.get(1)?, 3).unwrap_or_default() }),
    )
}

pub fn tiles_held(s: &S) -> R<Vec<TileHeld>> {
    need(&s.shop, "sales")?;
    s.shop.db(held_qty)
}
