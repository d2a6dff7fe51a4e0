mod crm;
use rpos_core::*;

const NOW: &str = "2026-01-06 15:00:00";

#[test]
fn cards_follow_grants() {
    let all: Vec<String> = ["today", "shop_today", "low_stock", "news"]
        .iter()
        .map(|s| s.to_string())
        .collect();
    let h = shop::open_home(&crm::shop("home-grants", 1)).unwrap();
    let s = home::screen(&h, all.clone(), None, NOW.into()).unwrap();
    assert_eq!(s.panels, vec!["today", "news"]);
    assert!(home::panel(&h, "shop_today".into(), NOW.into()).is_err());
    let t = home::panel(&h, "today".into(), NOW.into()).unwrap();
    assert_eq!((t.sales, t.figure.as_str()), (2, "₱200.00"));
}

#[test]
fn acknowledging_a_notice_once() {
    let h = shop::open_home(&crm::shop("home-ack", 1)).unwrap();
    let b = home::notice_board(&h, None, None, 0).unwrap();
    let n = b
        .notices
        .iter()
        .find(|n| n.acknowledgeable)
        .unwrap()
        .notice_id;
    assert!(home::acknowledge_notice(&h, n, NOW.into()).unwrap().success);
    assert!(!home::acknowledge_notice(&h, n, NOW.into()).unwrap().success);
    let b = home::notice_board(&h, Some("".into()), Some("".into()), 0).unwrap();
    assert!(
        !b.notices
            .iter()
            .find(|x| x.notice_id == n)
            .unwrap()
            .acknowledgeable
    );
    assert!(!home::hide(&h, "notices".into(), NOW.into()).unwrap().hidden);
}

#[test]
fn news_feed_parsing() {
    let feed = r#"{"posts":[{"title":"Old","url":"https://a/1","date":"2025-01-01"},
        {"title":{"rendered":"New <b>one</b>"},"link":"https://a/2","date":"2026-01-01T00:00"},
        {"title":"No link"}]}"#;
    let p = funcs::home_news(feed.into(), 5).unwrap();
    assert_eq!(
        p.iter().map(|p| p.title.as_str()).collect::<Vec<_>>(),
        ["New one", "Old"]
    );
    assert!(funcs::home_news("garbled".into(), 3).unwrap().is_empty());
}

#[test]
fn low_stock_lists_items_under_their_level() {
    let h = shop::open_home(&crm::shop("home-stock", 104)).unwrap();
    let p = home::panel(&h, "low_stock".into(), NOW.into()).unwrap();
    assert_eq!((p.total, p.stock[0].name.as_str()), (1, "White Bread Loaf"));
    let w = home::panel(&h, "sales_week".into(), NOW.into()).unwrap();
    assert_eq!((w.days.len(), w.sales, w.days[6].today), (7, 2, true));
}

#[test]
fn training_offer_follows_the_kept_files_until_hidden() {
    let h = shop::open_home(&crm::shop("home-offers", 104)).unwrap();
    let file = |at: &str, status: &str| {
        TrainingFile {
        name: at.into(),
        request: format!(r#"{{"id":"{at}","status":"new","at":"{at}","when":"","done_on":"","note":"","dates":[],"branch":"","address":"","participants":"","tracks":[],"contact_name":"Ana","contact_phone":"","notes":"","requested_on":"{at}","requested_by":""}}"#),
        answer: (status != "new").then(|| format!(r#"{{"id":"{at}","status":"{status}","at":"{at}","when":"","done_on":"","note":"","dates":[],"branch":"","address":"","participants":"","tracks":[],"contact_name":"Ana","contact_phone":"","notes":"","requested_on":"{at}","requested_by":""}}"#)),
    }
    };
    let offers = funcs::training_offers(vec![
        file("2026-01-02", "done"),
        file("2026-01-05", "scheduled"),
    ])
    .unwrap();
    let s = home::screen(&h, vec![], Some(offers.clone()), NOW.into()).unwrap();
    let t = s.training.unwrap();
    assert_eq!(
        (t.status.as_str(), t.when.as_str()),
        ("scheduled", "2026-01-05")
    );
    assert!(s.refer && s.band);
    assert!(
        home::hide(&h, "training".into(), NOW.into())
            .unwrap()
            .hidden
    );
    assert!(home::screen(&h, vec![], Some(offers), NOW.into())
        .unwrap()
        .training
        .is_none());
}
