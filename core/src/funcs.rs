//! Top-level helpers that need no open shop.
use crate::{
    device, BirMachine, FieldError, FreeCaps, NewsPost, PosException, QrMatrix, StandaloneOwner, R,
};

/// Shortest password a standalone shop accepts.
pub const MIN_PASSWORD: usize = 4;

pub fn free_tier_caps() -> R<FreeCaps> {
    Ok(crate::free::CAPS)
}

pub fn training_offers(files: Vec<crate::TrainingFile>) -> R<crate::HomeOffers> {
    crate::training::offers(files)
}

pub fn load_vat_exempt_list(json: String) -> R<bool> {
    Ok(crate::items::load_vat_list(&json))
}

pub fn vat_exempt_list_in_use() -> R<crate::VatExemptListInfo> {
    Ok(crate::items::vat_list_info())
}

pub fn core_version() -> R<String> {
    Ok(env!("CARGO_PKG_VERSION").to_string())
}

pub fn device_is_set_up(file: String) -> R<bool> {
    Ok(device::is_set_up(&file))
}

fn problem(field: &str, key: &str, args: &[&str], words: &str) -> FieldError {
    FieldError {
        field: field.into(),
        key: key.into(),
        args: args.iter().map(|a| a.to_string()).collect(),
        words: words.into(),
    }
}

pub fn free_password_check(password: String, repeat_password: String) -> R<Vec<FieldError>> {
    let mut out = Vec::new();
    if password.chars().count() < MIN_PASSWORD {
        let n = MIN_PASSWORD.to_string();
        out.push(problem(
            "password",
            "free_password_short",
            &[&n],
            &format!("Use at least {n} characters."),
        ));
    } else if password.trim() != password {
        out.push(problem(
            "password",
            "free_password_spaces",
            &[],
            "No spaces at the start or end.",
        ));
    }
    if password != repeat_password {
        out.push(problem(
            "repeat_password",
            "free_password_mismatch",
            &[],
            "The passwords differ.",
        ));
    }
    Ok(out)
}

/// The shop's language ("en", "tl") of a language tag such as "tl-PH".
pub fn language_code(tag: &str) -> &str {
    tag.split(['-', '_']).next().unwrap_or("")
}

pub fn free_start_check(
    shop_name: String,
    owner: StandaloneOwner,
    password: String,
    repeat_password: String,
    branch_name: String,
    language: String,
) -> R<Vec<FieldError>> {
    let mut out = Vec::new();
    let mut need = |field: &str, key: &str, value: &str, words: &str| {
        if value.trim().is_empty() {
            out.push(problem(field, key, &[], words));
        }
    };
    need(
        "shop_name",
        "free_shop_name_needed",
        &shop_name,
        "Enter the shop's name.",
    );
    need(
        "first_name",
        "free_first_name_needed",
        &owner.first_name,
        "Enter your first name.",
    );
    need(
        "username",
        "free_username_needed",
        &owner.username,
        "Choose a username.",
    );
    need(
        "branch_name",
        "free_branch_name_needed",
        &branch_name,
        "Enter the branch's name.",
    );
    if owner.username.trim().chars().any(|c| c.is_whitespace()) {
        out.push(problem(
            "username",
            "free_username_spaces",
            &[],
            "A username has no spaces.",
        ));
    }
    if !["en", "tl"].contains(&language_code(&language)) {
        out.push(problem(
            "language",
            "free_language_unknown",
            &[&language],
            "Pick a language.",
        ));
    }
    out.extend(free_password_check(password, repeat_password)?);
    Ok(out)
}

/// The label for the ID number a special (discounted) buyer shows.
pub fn special_id_label(code: String) -> R<String> {
    Ok(match code.to_ascii_uppercase().as_str() {
        "SC" => "OSCA ID No.",
        "PWD" => "PWD ID No.",
        "NAAC" => "PNSTM ID No.",
        "MOV" => "MOV ID No.",
        "SP" => "Solo Parent ID No.",
        _ => "ID No.",
    }
    .into())
}

pub fn qr_code(text: String) -> R<QrMatrix> {
    let q = qrcode::QrCode::new(text.as_bytes()).map_err(|e| PosException::Invalid {
        detail: e.to_string(),
    })?;
    let size = q.width() as i64;
    let dark = q
        .to_colors()
        .into_iter()
        .map(|c| c == qrcode::Color::Dark)
        .collect();
    Ok(QrMatrix { size, dark })
}

/// The BIR machine the test shop's device is registered as.
pub fn test_shop_machine() -> R<BirMachine> {
    Ok(BirMachine {
        machine_id: 1,
        token: "test-machine".into(),
    })
}

/// The first text among `keys` of a post; WordPress-style `{"rendered": ...}` values count too.
fn field(v: &serde_json::Value, keys: &[&str]) -> String {
    keys.iter()
        .filter_map(|k| v.get(k))
        .filter_map(|x| {
            x.as_str()
                .or_else(|| x.get("rendered").and_then(|r| r.as_str()))
        })
        .map(|t| strip_tags(t).trim().to_string())
        .find(|t| !t.is_empty())
        .unwrap_or_default()
}

fn strip_tags(t: &str) -> String {
    let (mut out, mut tag) = (String::new(), false);
    for ch in t.chars() {
        match ch {
            '<' => tag = true,
            '>' if tag => tag = false,
            c if !tag => out.push(c),
            _ => {}
        }
    }
    out.replace("&amp;", "&")
        .replace("&#8217;", "'")
        .replace("&nbsp;", " ")
}

/// The feed's posts (a JSON list, or an object holding one under posts/items/news/data), newest
/// first, at most `limit`; posts without a title or an http(s) link are skipped.
pub fn home_news(feed: String, limit: u32) -> R<Vec<NewsPost>> {
    let v: serde_json::Value = match serde_json::from_str(feed.trim()) {
        Ok(v) => v,
        Err(_) => return Ok(vec![]),
    };
    let list = v.as_array().or_else(|| {
        ["posts", "items", "news", "data"]
            .iter()
            .find_map(|k| v.get(k)?.as_array())
    });
    let mut posts: Vec<NewsPost> = list
        .into_iter()
        .flatten()
        .map(|p| NewsPost {
            title: field(p, &["title"]),
            summary: field(p, &["summary", "excerpt", "description"]),
            date: field(p, &["date", "published", "published_at"])
                .chars()
                .take(10)
                .collect(),
            url: field(p, &["url", "link"]),
        })
        .filter(|p| {
            !p.title.is_empty() && (p.url.starts_with("https://") || p.url.starts_with("http://"))
        })
        .collect();
    posts.sort_by(|a, b| b.date.cmp(&a.date));
    posts.truncate(limit as usize);
    Ok(posts)
}

/// The one post shown when no feed can be read.
pub fn home_news_fallback() -> R<NewsPost> {
    Ok(NewsPost {
        title: "News and tips for your shop".into(),
        summary: "Read the latest updates on our website.".into(),
        date: String::new(),
        url: "https://news.example/".into(),
    })
}

/// The office page a web pass opens: a module or office tile the office serves, else none.
pub fn web_pass_page(page: String) -> R<Option<String>> {
    const TILES: &[&str] = &[
        "training",
        "timesheet",
        "phones",
        "devices",
        "activity_log",
        "refer",
    ];
    let p = page.trim().trim_start_matches('/');
    let first = p.split(['/', '?']).next().unwrap_or_default();
    let known = crate::db::MODULES.iter().any(|m| m.0 == first) || TILES.contains(&first);
    Ok(Some(p.to_string()).filter(|_| known))
}
