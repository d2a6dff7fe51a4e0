//! The home dashboard: its cards and their figures, the setup checklist, the promo band and the
//! notice board (notices visible to the person; acknowledgements in notice_reads).
use crate::db::{self, err};
use crate::lists;
use crate::*;
use rusqlite::{params, Connection, OptionalExtension};

/// Card -> the grant it needs ("" = everyone).
const CARDS: &[(&str, &str)] = &[
    ("today", "sales"),
    ("shop_today", "reports"),
    ("sales_week", "reports"),
    ("my_week", "sales"),
    ("notices", ""),
    ("low_stock", "items"),
    ("expiring", "items"),
    ("top_items", "reports"),
    ("news", ""),
];
/// Promo cards stay hidden this many days.
const HIDE_DAYS: i64 = 30;
const BOARD_PAGE: i64 = 10;
/// (category, word key) the board filters by.
const KINDS: &[(&str, &str)] = &[
    ("MEMO", "notices_category_memo"),
    ("UPDATE", "notices_category_update"),
    ("WARNING", "notices_category_warning"),
    ("EMPLOYEE", "notices_category_employee"),
    ("SYSTEM", "notices_category_system"),
];
/// Setup steps: (line key, button key, module, icon, count SQL).
const STEPS: &[(&str, &str, &str, &str, &str)] = &[
    ("rpos_home_check_items", "rpos_home_check_items_go", "items", "tag",
     "SELECT COUNT(*) FROM items WHERE deleted = 0"),
    ("rpos_home_check_suppliers", "rpos_home_check_suppliers_go", "suppliers", "truck",
     "SELECT COUNT(*) FROM suppliers s JOIN people p ON p.person_id = s.person_id WHERE p.deleted = 0"),
    ("rpos_home_check_employees", "rpos_home_check_employees_go", "employees", "id-card",
     "SELECT COUNT(*) FROM people WHERE deleted = 0 AND role <> '' AND role <> 'support'"),
    ("rpos_home_check_expense_categories", "rpos_home_check_expense_categories_go",
     "expenses_categories", "folder-plus",
     "SELECT COUNT(*) FROM expense_categories WHERE deleted = 0"),
];

fn day(now: &str) -> &str {
    now.get(..10).unwrap_or(now)
}

fn hidden(c: &Connection, person: i64, card: &str, now: &str) -> R<bool> {
    lists::exists(
        c,
        "SELECT 1 FROM home_hidden WHERE person_id = ?1 AND card = ?2 AND at > datetime(?3, ?4)",
        params![person, card, now, format!("-{HIDE_DAYS} days")],
    )
}

/// Lays the cards out row by row on a grid `cols` wide, from row `top`; the week cards span two.
fn tiles(panels: &[String], cols: u32, top: u32) -> Vec<HomeTile> {
    let mut used: Vec<Vec<bool>> = vec![];
    panels
        .iter()
        .map(|p| {
            let w = if p.ends_with("week") || p == "top_items" {
                2.min(cols)
            } else {
                1
            };
            let mut r = 0;
            loop {
                if used.len() <= r {
                    used.push(vec![false; cols as usize]);
                }
                if let Some(c) = (0..=cols - w).find(|c| (*c..c + w).all(|x| !used[r][x as usize]))
                {
                    (c..c + w).for_each(|x| used[r][x as usize] = true);
                    return HomeTile {
                        panel: p.clone(),
                        col: c + 1,
                        row: r as u32 + top,
                        w,
                        h: 1,
                    };
                }
                r += 1;
            }
        })
        .collect()
}

pub fn screen(
    s: &HomeSession,
    drawn: Vec<String>,
    offers: Option<HomeOffers>,
    now: String,
) -> R<HomeScreen> {
    lists::need(&s.shop, "home")?;
    let mut panels = vec![];
    for d in &drawn {
        if let Some((_, g)) = CARDS.iter().find(|c| c.0 == d) {
            if g.is_empty() || s.shop.may(g)? {
                panels.push(d.clone());
            }
        }
    }
    let owner = s.shop.may("config")?;
    let mut reach = vec![];
    for st in STEPS {
        reach.push(owner || s.shop.may(st.2)?);
    }
    let (train, refer) = (s.shop.may("training")?, s.shop.may("refer")?);
    let style = lists::money_style(&s.shop)?;
    let p = s.shop.person_id;
    let (checklist, hide_train, hide_refer, reward) = s.shop.db(|c| {
        let mut lines = vec![];
        if owner {
            for (st, ok) in STEPS.iter().zip(&reach) {
                let n: i64 = c.query_row(st.4, [], |r| r.get(0)).map_err(err)?;
                if *ok && n == 0 {
                    lines.push(HomeCheckLine {
                        line_key: st.0.into(),
                        count: n,
                        button_key: st.1.into(),
                        module: st.2.into(),
                        url: st.2.into(),
                        icon: st.3.into(),
                    });
                }
            }
        }
        Ok((
            lines,
            hidden(c, p, "training", &now)?,
            hidden(c, p, "refer", &now)?,
            db::get(c, "config", "refer_reward")?
                .and_then(|v| v.parse().ok())
                .unwrap_or(50000i64),
        ))
    })?;
    let training = offers.as_ref().filter(|_| train && !hide_train).map(|o| {
        match o.training.iter().max_by(|a, b| a.at.cmp(&b.at)) {
            Some(t) => HomeTraining {
                status: t.status.clone(),
                when: t.at.clone(),
                contact_name: t.contact_name.clone(),
                button_key: "rpos_training_card_view".into(),
            },
            None => HomeTraining {
                status: "none".into(),
                when: String::new(),
                contact_name: String::new(),
                button_key: "rpos_training_card_go".into(),
            },
        }
    });
    let refer = offers.is_some() && refer && !hide_refer;
    let band = !checklist.is_empty() || training.is_some() || refer;
    let rail = if band { Some(1) } else { None };
    let top = if band { 2 } else { 1 };
    Ok(HomeScreen {
        wide: tiles(&panels, 4, top),
        tablet: tiles(&panels, 2, top),
        phone: tiles(&panels, 2, top),
        panels,
        rail_wide: rail,
        rail_tablet: rail,
        rail_phone: rail,
        band,
        checklist_left: if checklist.is_empty() {
            String::new()
        } else {
            format!("{} of {} left", checklist.len(), STEPS.len())
        },
        checklist,
        training,
        refer,
        refer_amount: money::format_money(reward, style)?,
    })
}

fn empty_panel(name: &str) -> HomePanel {
    HomePanel {
        panel: name.into(),
        failed: false,
        figure: String::new(),
        sub: String::new(),
        sales: 0,
        branches: vec![],
        days: vec![],
        wave: None,
        total: 0,
        notices: vec![],
        stock: vec![],
        items: vec![],
        more: String::new(),
        report: None,
        can_order: false,
        empty_key: String::new(),
    }
}

fn plural(n: i64, one: &str) -> String {
    format!("{n} {one}{}", if n == 1 { "" } else { "s" })
}

/// "1.2k"-style short money for chart labels.
fn compact(symbol: &str, centavos: i64) -> String {
    let v = centavos as f64 / 100.0;
    match v.abs() {
        a if a >= 1e6 => format!("{symbol}{:.1}M", v / 1e6),
        a if a >= 1e3 => format!("{symbol}{:.1}k", v / 1e3),
        _ => format!("{symbol}{v:.0}"),
    }
}

/// The WHERE part for visible notices of `person` in `alias` n.
const VISIBLE: &str = "n.deleted = 0 AND (
    (n.category = 'EMPLOYEE' AND (n.author_id = ?1 OR EXISTS (SELECT 1 FROM notice_people np
        WHERE np.notice_id = n.notice_id AND np.person_id = ?1)))
    OR (n.category <> 'EMPLOYEE' AND (n.location_id = -1 OR EXISTS (SELECT 1 FROM grants g
        WHERE g.person_id = ?1 AND g.permission = 'sales_' || n.location_id)))
    ) AND (n.category <> 'UPDATE' OR n.created >= datetime(?2, ?3))";

fn keep_months(c: &Connection) -> R<i64> {
    Ok(db::get(c, "config", "notice_update_keep_months")?
        .and_then(|v| v.parse().ok())
        .unwrap_or(3))
}

fn kind_key(category: &str) -> String {
    KINDS
        .iter()
        .find(|k| k.0 == category)
        .map(|k| k.1.to_string())
        .unwrap_or_default()
}

pub fn panel(s: &HomeSession, name: String, now: String) -> R<HomePanel> {
    lists::need(&s.shop, "home")?;
    let (_, grant) = CARDS
        .iter()
        .find(|c| c.0 == name)
        .ok_or(PosException::Invalid {
            detail: format!("no home card {name}"),
        })?;
    if !grant.is_empty() {
        lists::need(&s.shop, grant)?;
    }
    let style = lists::money_style(&s.shop)?;
    let info = shop::info(&s.shop)?;
    let money = |v: i64| money::format_money(v, style.clone());
    let qty = |v: i64| money::format_quantity(v, info.quantity_decimals.clamp(0, 3) as u8);
    let can_order = s.shop.may("receivings")?;
    let me = s.shop.person_id;
    let today = day(&now).to_string();
    let mut p = empty_panel(&name);
    s.shop.db(|c| {
        // Completed sales of one day, for me (`mine`) or the whole shop.
        let who = |mine: bool| if mine { "AND employee_id = ?2" } else { "AND ?2 = ?2" };
        match name.as_str() {
            "today" | "shop_today" => {
                let mine = name == "today";
                let (n, sum): (i64, i64) = c
                    .query_row(
                        &format!("SELECT COUNT(*), coalesce(SUM(total), 0) FROM sales WHERE status = 0
                                  AND date(sale_time) = ?1 {}", who(mine)),
                        params![today, me],
                        |r| Ok((r.get(0)?, r.get(1)?)),
                    )
                    .map_err(err)?;
                p.figure = money(sum)?;
                p.sales = n;
                p.sub = plural(n, "sale");
                if !mine {
                    let mut st = c
                        .prepare("SELECT b.name, coalesce(SUM(s.total), 0) FROM branches b
                                  LEFT JOIN sales s ON s.location_id = b.location_id AND s.status = 0
                                  AND date(s.sale_time) = ?1 WHERE b.deleted = 0
                                  GROUP BY b.location_id ORDER BY b.name")
                        .map_err(err)?;
                    let rows: Vec<(String, i64)> = st
                        .query_map([&today], |r| Ok((r.get(0)?, r.get(1)?)))
                        .map_err(err)?
                        .collect::<Result<_, _>>()
                        .map_err(err)?;
                    for (b, v) in rows {
                        p.branches.push(HomeBranch { name: b, amount: money(v)? });
                    }
                    p.report = Some("reports/summary_sales".into());
                }
            }
            "sales_week" | "my_week" => {
                let mine = name == "my_week";
                let mut days = vec![];
                for i in (0..7).rev() {
                    let (d, wd, dn, n, sum): (String, u32, u32, i64, i64) = c
                        .query_row(
                            &format!("SELECT date(?1, ?3), CAST(strftime('%w', date(?1, ?3)) AS INTEGER),
                                      CAST(strftime('%d', date(?1, ?3)) AS INTEGER), COUNT(s.sale_id),
                                      coalesce(SUM(s.total), 0) FROM (SELECT 1) LEFT JOIN sales s ON s.status = 0
                                      AND date(s.sale_time) = date(?1, ?3) {}", who(mine).replace("employee_id", "s.employee_id")),
                            params![today, me, format!("-{i} days")],
                            |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?, r.get(3)?, r.get(4)?)),
                        )
                        .map_err(err)?;
                    days.push((d, wd, dn, n, sum));
                }
                let max = days.iter().map(|d| d.4).max().unwrap_or(0).max(1);
                let (n, sum) = days.iter().fold((0, 0), |a, d| (a.0 + d.3, a.1 + d.4));
                const NAMES: [&str; 7] = ["Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"];
                let mut pts = vec![];
                for (i, (d, wd, dn, n, v)) in days.into_iter().enumerate() {
                    let height = v as f64 * 100.0 / max as f64;
                    let (x, y) = (50.0 + 100.0 * i as f64, 100.0 - height * 0.9);
                    pts.push(HomePoint { x, y });
                    let shown = lists::date_text(&info.date_format, &d);
                    let amount = money(v)?;
                    p.days.push(HomeDay {
                        tip: format!("{} {shown}: {amount} · {}", NAMES[wd as usize % 7], plural(n, "sale")),
                        today: d == today,
                        labelled: v > 0 && (v == max || d == today),
                        date: d,
                        shown,
                        weekday: wd,
                        weekday_name: NAMES[wd as usize % 7].into(),
                        day: dn,
                        compact: compact(&style.symbol, v),
                        amount,
                        sales: n,
                        height,
                    });
                }
                let line = pts
                    .iter()
                    .enumerate()
                    .map(|(i, q)| format!("{} {} {}", if i == 0 { "M" } else { "L" }, q.x, q.y))
                    .collect::<Vec<_>>()
                    .join(" ");
                p.wave = Some(HomeWave { area: format!("{line} L 650 100 L 50 100 Z"), line, points: pts });
                p.figure = money(sum)?;
                p.sales = n;
                p.sub = format!("{} in 7 days", plural(n, "sale"));
                if !mine {
                    p.report = Some("reports/summary_sales".into());
                }
            }
            "notices" => {
                let months = format!("-{} months", keep_months(c)?);
                let mut st = c
                    .prepare(&format!(
                        "SELECT n.notice_id, n.title, n.category, n.created,
                         trim(coalesce(a.first_name || ' ' || a.last_name, '')) FROM notices n
                         LEFT JOIN people a ON a.person_id = n.author_id WHERE {VISIBLE}
                         AND NOT EXISTS (SELECT 1 FROM notice_reads r WHERE r.notice_id = n.notice_id AND r.person_id = ?1)
                         ORDER BY n.created DESC, n.notice_id DESC"
                    ))
                    .map_err(err)?;
                let rows: Vec<(i64, String, String, String, String)> = st
                    .query_map(params![me, now, months], |r| {
                        Ok((r.get(0)?, r.get(1)?, r.get(2)?, r.get(3)?, r.get(4)?))
                    })
                    .map_err(err)?
                    .collect::<Result<_, _>>()
                    .map_err(err)?;
                p.total = rows.len() as i64;
                for (id, title, cat, at, author) in rows.into_iter().take(3) {
                    let date = lists::date_text(&info.date_format, &at);
                    p.notices.push(HomeNotice {
                        notice_id: id,
                        title,
                        category_key: kind_key(&cat),
                        meta: [author.as_str(), date.as_str()].iter().filter(|t| !t.is_empty()).cloned().collect::<Vec<_>>().join(" · "),
                        date,
                    });
                }
                p.empty_key = "rpos_home_notices_none".into();
            }
            "low_stock" => {
                let mut st = c
                    .prepare("SELECT i.item_id, i.name, b.name, s.thousandths, i.reorder_level FROM items i
                              JOIN stock s ON s.item_id = i.item_id JOIN branches b ON b.location_id = s.location_id
                              WHERE i.deleted = 0 AND b.deleted = 0 AND i.stock_type = 0 AND s.thousandths <= i.reorder_level
                              ORDER BY s.thousandths - i.reorder_level, i.name")
                    .map_err(err)?;
                let rows: Vec<(i64, String, String, i64, i64)> = st
                    .query_map([], |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?, r.get(3)?, r.get(4)?)))
                    .map_err(err)?
                    .collect::<Result<_, _>>()
                    .map_err(err)?;
                p.total = rows.len() as i64;
                if p.total > 5 {
                    p.more = format!("{} more", p.total - 5);
                }
                for (id, n, b, q, lvl) in rows.into_iter().take(5) {
                    p.stock.push(HomeStockLine {
                        item_id: id,
                        name: n,
                        location: b,
                        quantity: qty(q)?,
                        reorder_level: qty(lvl)?,
                        expiration: String::new(),
                        expired: false,
                        when: String::new(),
                    });
                }
                p.can_order = can_order;
                p.empty_key = "rpos_home_low_stock_none".into();
                p.report = Some("reports/inventory_low".into());
            }
            "expiring" => p.empty_key = "rpos_home_expiring_none".into(),
            "top_items" => {
                let mut st = c
                    .prepare("SELECT i.name, SUM(si.quantity), SUM(si.quantity * si.unit_price / 1000 - si.discount)
                              FROM sales_items si JOIN sales s ON s.sale_id = si.sale_id JOIN items i ON i.item_id = si.item_id
                              WHERE s.status = 0 AND date(s.sale_time) > date(?1, '-30 days') AND date(s.sale_time) <= ?1
                              GROUP BY si.item_id ORDER BY 2 DESC, 3 DESC LIMIT 5")
                    .map_err(err)?;
                let rows: Vec<(String, i64, i64)> = st
                    .query_map([&today], |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?)))
                    .map_err(err)?
                    .collect::<Result<_, _>>()
                    .map_err(err)?;
                let max = rows.first().map(|r| r.1).unwrap_or(1).max(1);
                for (n, q, v) in rows {
                    let (quantity, amount) = (qty(q)?, money(v)?);
                    p.items.push(HomeBar {
                        tip: format!("{n}: {quantity} sold, {amount}"),
                        name: n,
                        width: q as f64 * 100.0 / max as f64,
                        quantity,
                        amount,
                    });
                }
                p.total = p.items.len() as i64;
                p.empty_key = "rpos_home_top_items_none".into();
                p.report = Some("reports/summary_items".into());
            }
            _ => p.empty_key = "rpos_home_news_elsewhere".into(),
        }
        Ok(())
    })?;
    Ok(p)
}

pub fn notice_board(
    s: &HomeSession,
    search: Option<String>,
    category: Option<String>,
    offset: i64,
) -> R<NoticeBoard> {
    lists::need(&s.shop, "home")?;
    let (search, category) = (lists::text(&search), lists::text(&category));
    let offset = offset.max(0);
    let me = s.shop.person_id;
    s.shop.db(|c| {
        let now: String = c.query_row("SELECT datetime('now')", [], |r| r.get(0)).map_err(err)?;
        let keep = keep_months(c)?;
        let mut sql = format!(
            "FROM notices n LEFT JOIN people a ON a.person_id = n.author_id WHERE {VISIBLE}
             AND (?4 = '' OR n.category = ?4)"
        );
        let mut args: Vec<rusqlite::types::Value> =
            vec![me.into(), now.into(), format!("-{keep} months").into(), category.clone().into()];
        for w in search.split_whitespace() {
            args.push(format!("%{w}%").into());
            sql += &format!(" AND (n.title LIKE ?{0} OR n.message LIKE ?{0})", args.len());
        }
        let total: i64 = c
            .query_row(&format!("SELECT COUNT(*) {sql}"), rusqlite::params_from_iter(&args), |r| r.get(0))
            .map_err(err)?;
        let fmt = db::get(c, "config", "date_format")?.unwrap_or_else(|| "m/d/Y".into());
        let mut st = c
            .prepare(&format!(
                "SELECT n.notice_id, n.title, n.message, n.category, n.created, n.author_id,
                 trim(coalesce(a.first_name || ' ' || a.last_name, '')),
                 NOT EXISTS (SELECT 1 FROM notice_reads r WHERE r.notice_id = n.notice_id AND r.person_id = ?1)
                 {sql} ORDER BY n.created DESC, n.notice_id DESC LIMIT {BOARD_PAGE} OFFSET {offset}"
            ))
            .map_err(err)?;
        let notices: Vec<BoardNotice> = st
            .query_map(rusqlite::params_from_iter(&args), |r| {
                let cat: String = r.get(3)?;
                let at: String = r.get(4)?;
                let author_id: i64 = r.get(5)?;
                Ok(BoardNotice {
                    notice_id: r.get(0)?,
                    title: r.get(1)?,
                    message: r.get(2)?,
                    category_key: kind_key(&cat),
                    category: cat,
                    when: if at.len() >= 10 {
                        format!("{}{}", lists::date_text(&fmt, &at), at.get(10..16).unwrap_or(""))
                    } else {
                        String::new()
                    },
                    author: r.get(6)?,
                    acknowledgeable: r.get::<_, bool>(7)? && author_id != me,
                    author_id,
                })
            })
            .map_err(err)?
            .collect::<Result<_, _>>()
            .map_err(err)?;
        Ok(NoticeBoard {
            total,
            offset,
            shown: offset + notices.len() as i64,
            notices,
            search,
            category,
            categories: KINDS
                .iter()
                .map(|k| Choice { value: k.0.into(), name: k.1.into() })
                .collect(),
            update_keep_months: keep,
        })
    })
}

pub fn acknowledge_notice(s: &HomeSession, notice_id: i64, now: String) -> R<Toast> {
    lists::need(&s.shop, "home")?;
    let me = s.shop.person_id;
    s.shop.db(|c| {
        let seen = c
            .query_row(
                &format!("SELECT n.author_id FROM notices n WHERE n.notice_id = ?4 AND {VISIBLE}"),
                params![me, now, format!("-{} months", keep_months(c)?), notice_id],
                |r| r.get::<_, i64>(0),
            )
            .optional()
            .map_err(err)?;
        match seen {
            Some(author) if author != me => {
                let n = c
                    .execute(
                        "INSERT OR IGNORE INTO notice_reads VALUES (?1, ?2, ?3)",
                        params![notice_id, me, now],
                    )
                    .map_err(err)?;
                Ok(if n > 0 {
                    lists::toast(true, "rpos_home_notice_acknowledged", &[])
                } else {
                    lists::toast(false, "rpos_home_notice_already_acknowledged", &[])
                })
            }
            _ => Ok(lists::toast(
                false,
                "rpos_home_notice_cannot_acknowledge",
                &[],
            )),
        }
    })
}

pub fn hide(s: &HomeSession, card: String, now: String) -> R<HomeHidden> {
    lists::need(&s.shop, "home")?;
    if !["training", "refer"].contains(&card.as_str()) {
        return Ok(HomeHidden {
            hidden: false,
            toast_key: "rpos_home_hide_failed".into(),
        });
    }
    s.shop.db(|c| {
        c.execute(
            "INSERT OR REPLACE INTO home_hidden VALUES (?1, ?2, ?3)",
            params![s.shop.person_id, card, now],
        )
        .map_err(err)
    })?;
    Ok(HomeHidden {
        hidden: true,
        toast_key: "home_hidden".into(),
    })
}
