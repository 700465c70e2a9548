/*
 * Supplies a fixed bank of 58 multiple-choice questions as one static list, built when the class
 * is first initialized and read only through the static field. The class is abstract and declares
 * nothing else, so code elsewhere uses the field directly and never creates an instance. Each
 * entry bundles an id, a question text, four option strings, the position of the correct option, a
 * category string and two more integers that the question type itself interprets.
 */
package unnamed;

import java.util.List;

/**
 * 题库数据
 * 每道题包含编号、题干、选项、正确答案序号和分类
 */
public abstract class QuestionBank {
    public static final List questions = ListFactory.of(new Question[]{
        new Question("c01","\u300c\u518d\u63a5\u518d\u5389\u300d\u4E2D\u300C\u5389\u300D\u7684\u610F\u601D\u662F\uFF1F",ListFactory.of(new String[]{"\u4E25\u683C","\u731B\u70C8","\u78E8\u5FEB\u3001\u594B\u52C9","\u5389\u5BB3"}),2,"\u5B57\u8BCD",2,3),
        new Question("c02","\u4E0B\u5217\u8BCD\u8BED\u4E66\u5199\u5B8C\u5168\u6B63\u786E\u7684\u4E00\u9879\u662F\uFF1F",ListFactory.of(new String[]{"\u8FEB\u4E0D\u6025\u5F85","\u4E00\u5982\u65E2\u5F80","\u4E13\u5FC3\u81F3\u5FD7","\u8BED\u65E0\u4ED1\u6B21"}),1,"\u5B57\u5F62",2,3),
        new Question("c03","\u300C\u753B\u86C7\u6DFB\u8DB3\u300D\u8FD9\u4E2A\u6210\u8BED\u6BD4\u55BB\uFF1F",ListFactory.of(new String[]{"\u505A\u4E8B\u6709\u59CB\u6709\u7EC8","\u505A\u4E86\u591A\u4F59\u7684\u4E8B\uFF0C\u53CD\u800C\u4E0D\u597D","\u6280\u827A\u9AD8\u8D85","\u56E2\u7ED3\u534F\u4F5C"}),1,"\u6210\u8BED",1,3),
        new Question("c04","\u300C\u5B88\u682A\u5F85\u5154\u300D\u544A\u8BC9\u6211\u4EEC\uFF1F",ListFactory.of(new String[]{"\u8981\u6709\u8010\u5FC3\u7B49\u5F85","\u4E0D\u80FD\u6B7B\u5B88\u7ECF\u9A8C\u3001\u5FC3\u5B58\u4FA5\u5E78","\u8981\u5584\u4E8E\u89C2\u5BDF","\u52B3\u52A8\u6700\u5149\u8363"}),1,"\u6210\u8BED",1,3),
        new Question("c05","\u300C\u4EA1\u7F8A\u8865\u7262\u300D\u7684\u610F\u601D\u662F\uFF1F",ListFactory.of(new String[]{"\u635F\u5931\u65E0\u6CD5\u633D\u56DE","\u51FA\u4E86\u95EE\u9898\u53CA\u65F6\u8865\u6551\u8FD8\u4E0D\u7B97\u665A","\u653E\u5F03\u52AA\u529B","\u4EA1\u547D\u9003\u8DD1"}),1,"\u6210\u8BED",1,3),
        new Question("c06","\u300C\u523B\u821F\u6C42\u5251\u300D\u8BBD\u523A\u7684\u662F\uFF1F",ListFactory.of(new String[]{"\u4E0D\u61C2\u4E8B\u7269\u5DF2\u53D1\u5C55\u53D8\u5316\uFF0C\u4ECD\u7528\u8001\u529E\u6CD5","\u505A\u4E8B\u592A\u6162","\u4E0D\u73CD\u60DC\u65F6\u95F4","\u4E0D\u4F1A\u6E38\u6CF3"}),0,"\u6210\u8BED",2,3),
        new Question("c07","\u300C\u5E8A\u524D\u660E\u6708\u5149\u300D\u7684\u4E0B\u4E00\u53E5\u662F\uFF1F",ListFactory.of(new String[]{"\u7591\u662F\u5730\u4E0A\u971C","\u4F4E\u5934\u601D\u6545\u4E61","\u4E3E\u5934\u671B\u660E\u6708","\u971C\u53F6\u7EA2\u4E8E\u4E8C\u6708\u82B1"}),0,"\u53E4\u8BD7",1,2),
        new Question("c08","\u300C\u6B32\u7A77\u5343\u91CC\u76EE\u300D\u7684\u4E0B\u4E00\u53E5\u662F\uFF1F",ListFactory.of(new String[]{"\u66F4\u4E0A\u4E00\u5C42\u697C","\u9EC4\u6CB3\u5165\u6D77\u6D41","\u767D\u65E5\u4F9D\u5C71\u5C3D","\u4E00\u89C8\u4F17\u5C71\u5C0F"}),0,"\u53E4\u8BD7",1,2),
        new Question("c09","\u300C\u91CE\u706B\u70E7\u4E0D\u5C3D\u300D\u7684\u4E0B\u4E00\u53E5\u662F\uFF1F",ListFactory.of(new String[]{"\u6625\u98CE\u5439\u53C8\u751F","\u79BB\u79BB\u539F\u4E0A\u8349","\u4E00\u5C81\u4E00\u67AF\u8363","\u53C8\u9001\u738B\u5B59\u53BB"}),0,"\u53E4\u8BD7",1,2),
        new Question("c10","\u300C\u4E24\u4E2A\u9EC4\u9E42\u9E23\u7FE0\u67F3\u300D\u7684\u4E0B\u4E00\u53E5\u662F\uFF1F",ListFactory.of(new String[]{"\u4E00\u884C\u767D\u9E6D\u4E0A\u9752\u5929","\u7A97\u542B\u897F\u5CAD\u5343\u79CB\u96EA","\u95E8\u6CCA\u4E1C\u5434\u4E07\u91CC\u8239","\u5343\u5C71\u9E1F\u98DE\u7EDD"}),0,"\u53E4\u8BD7",2,2),
        new Question("c11","\u300C\u8C01\u77E5\u76D8\u4E2D\u9910\u300D\u7684\u4E0B\u4E00\u53E5\u662F\uFF1F",ListFactory.of(new String[]{"\u7C92\u7C92\u7686\u8F9B\u82E6","\u6C57\u6EF4\u79BE\u4E0B\u571F","\u9504\u79BE\u65E5\u5F53\u5348","\u6625\u79CD\u4E00\u7C92\u7C9F"}),0,"\u53E4\u8BD7",1,2),
        new Question("c12","\u300C\u98DE\u6D41\u76F4\u4E0B\u4E09\u5343\u5C3A\u300D\u7528\u4E86\u4EC0\u4E48\u4FEE\u8F9E\uFF1F",ListFactory.of(new String[]{"\u6BD4\u55BB","\u5938\u5F20","\u62DF\u4EBA","\u6392\u6BD4"}),1,"\u4FEE\u8F9E",2,3),
        new Question("c13","\u300C\u5F2F\u5F2F\u7684\u6708\u4EAE\u50CF\u5C0F\u8239\u300D\u7528\u4E86\u4EC0\u4E48\u4FEE\u8F9E\uFF1F",ListFactory.of(new String[]{"\u62DF\u4EBA","\u6BD4\u55BB","\u5938\u5F20","\u53CD\u95EE"}),1,"\u4FEE\u8F9E",1,3),
        new Question("c14","\u300C\u82B1\u513F\u5728\u98CE\u4E2D\u70B9\u5934\u5FAE\u7B11\u300D\u7528\u4E86\u4EC0\u4E48\u4FEE\u8F9E\uFF1F",ListFactory.of(new String[]{"\u6BD4\u55BB","\u62DF\u4EBA","\u6392\u6BD4","\u8BBE\u95EE"}),1,"\u4FEE\u8F9E",1,3),
        new Question("c15","\u300C\u6842\u6797\u7684\u5C71\u771F\u5947\u554A\uFF0C\u771F\u79C0\u554A\uFF0C\u771F\u9669\u554A\u300D\u7528\u4E86\u4EC0\u4E48\u4FEE\u8F9E\uFF1F",ListFactory.of(new String[]{"\u6392\u6BD4","\u6BD4\u55BB","\u5938\u5F20","\u5BF9\u5076"}),0,"\u4FEE\u8F9E",2,3),
        new Question("c16","\uFF08\u3000\uFF09\u4F60\u52AA\u529B\u4E86\uFF0C\uFF08\u3000\uFF09\u4E00\u5B9A\u4F1A\u6709\u6536\u83B7\u3002\u5E94\u586B\u7684\u5173\u8054\u8BCD\u662F\uFF1F",ListFactory.of(new String[]{"\u867D\u7136\u2026\u2026\u4F46\u662F\u2026\u2026","\u53EA\u8981\u2026\u2026\u5C31\u2026\u2026","\u4E0D\u4F46\u2026\u2026\u800C\u4E14\u2026\u2026","\u56E0\u4E3A\u2026\u2026\u6240\u4EE5\u2026\u2026"}),1,"\u5173\u8054\u8BCD",2,3),
        new Question("c17","\uFF08\u3000\uFF09\u5929\u6C14\u5F88\u51B7\uFF0C\uFF08\u3000\uFF09\u4ED6\u4ECD\u7136\u575A\u6301\u6668\u8DD1\u3002\u5E94\u586B\u7684\u5173\u8054\u8BCD\u662F\uFF1F",ListFactory.of(new String[]{"\u53EA\u8981\u2026\u2026\u5C31\u2026\u2026","\u867D\u7136\u2026\u2026\u4F46\u662F\u2026\u2026","\u5982\u679C\u2026\u2026\u5C31\u2026\u2026","\u4E0D\u4F46\u2026\u2026\u800C\u4E14\u2026\u2026"}),1,"\u5173\u8054\u8BCD",2,3),
        new Question("c18","\u4E0B\u5217\u53E5\u5B50\u6CA1\u6709\u8BED\u75C5\u7684\u4E00\u9879\u662F\uFF1F",ListFactory.of(new String[]{"\u4ED6\u7684\u5199\u4F5C\u6C34\u5E73\u6709\u4E86\u660E\u663E\u8FDB\u6B65\u3002","\u6211\u4EEC\u8981\u9632\u6B62\u4E0D\u518D\u53D1\u751F\u8FD9\u6837\u7684\u9519\u8BEF\u3002","\u901A\u8FC7\u8FD9\u6B21\u6D3B\u52A8\uFF0C\u4F7F\u6211\u660E\u767D\u4E86\u9053\u7406\u3002","\u4ED6\u5927\u7EA6\u7528\u4E86\u5C06\u8FD1\u4E00\u4E2A\u5C0F\u65F6\u3002"}),0,"\u75C5\u53E5",3,4),
        new Question("c19","\u300C\u5343\u94A7\u4E00\u53D1\u300D\u5F62\u5BB9\u7684\u662F\uFF1F",ListFactory.of(new String[]{"\u529B\u6C14\u5F88\u5927","\u60C5\u51B5\u4E07\u5206\u5371\u6025","\u5934\u53D1\u5F88\u957F","\u65F6\u95F4\u5145\u88D5"}),1,"\u6210\u8BED",2,3),
        new Question("c20","\u300C\u9532\u800C\u4E0D\u820D\u300D\u4E2D\u300C\u9532\u300D\u7684\u610F\u601D\u662F\uFF1F",ListFactory.of(new String[]{"\u653E\u5F03","\u96D5\u523B","\u7B7E\u8BA2","\u5272\u65AD"}),1,"\u5B57\u8BCD",3,3),
        new Question("c21","\u300A\u897F\u6E38\u8BB0\u300B\u7684\u4F5C\u8005\u662F\uFF1F",ListFactory.of(new String[]{"\u7F57\u8D2F\u4E2D","\u65BD\u8010\u5EB5","\u5434\u627F\u6069","\u66F9\u96EA\u82B9"}),2,"\u6587\u5B66\u5E38\u8BC6",2,4),
        new Question("c22","\u300C\u7C89\u9AA8\u788E\u8EAB\u6D51\u4E0D\u6015\uFF0C\u8981\u7559\u6E05\u767D\u5728\u4EBA\u95F4\u300D\u5199\u7684\u662F\uFF1F",ListFactory.of(new String[]{"\u6885\u82B1","\u77F3\u7070","\u7AF9\u5B50","\u83CA\u82B1"}),1,"\u53E4\u8BD7",3,2),
        new Question("c23","\u300C\u83AB\u6101\u524D\u8DEF\u65E0\u77E5\u5DF1\u300D\u7684\u4E0B\u4E00\u53E5\u662F\uFF1F",ListFactory.of(new String[]{"\u5929\u4E0B\u8C01\u4EBA\u4E0D\u8BC6\u541B","\u897F\u51FA\u9633\u5173\u65E0\u6545\u4EBA","\u5929\u6DAF\u82E5\u6BD4\u90BB","\u4E0D\u53CA\u6C6A\u4F26\u9001\u6211\u60C5"}),0,"\u53E4\u8BD7",3,2),
        new Question("c24","\u4E0B\u5217\u8BCD\u8BED\u642D\u914D\u4E0D\u6070\u5F53\u7684\u4E00\u9879\u662F\uFF1F",ListFactory.of(new String[]{"\u6539\u8FDB\u65B9\u6CD5","\u63D0\u9AD8\u6C34\u5E73","\u53D1\u626C\u4F18\u70B9","\u7231\u62A4\u65F6\u95F4"}),3,"\u8BCD\u8BED\u642D\u914D",2,3),
        new Question("c25","\u4E00\uFF08\u3000\uFF09\u94C5\u7B14\u3002\u5E94\u586B\u7684\u91CF\u8BCD\u662F\uFF1F",ListFactory.of(new String[]{"支","只","条","张"}),0,"量词",1,1),
        new Question("c26","\u4E00\uFF08\u3000\uFF09\u5C0F\u9C7C\u3002\u5E94\u586B\u7684\u91CF\u8BCD\u662F\uFF1F",ListFactory.of(new String[]{"条","只","支","把"}),0,"量词",1,1),
        new Question("c27","\u4E00\uFF08\u3000\uFF09\u9A6C\u3002\u5E94\u586B\u7684\u91CF\u8BCD\u662F\uFF1F",ListFactory.of(new String[]{"匹","头","只","条"}),0,"量词",1,1),
        new Question("c28","\u4E00\uFF08\u3000\uFF09\u725B\u3002\u5E94\u586B\u7684\u91CF\u8BCD\u662F\uFF1F",ListFactory.of(new String[]{"头","匹","只","张"}),0,"量词",1,1),
        new Question("c29","\u300C\u5927\u300D\u7684\u53CD\u4E49\u8BCD\u662F\uFF1F",ListFactory.of(new String[]{"小","多","高","长"}),0,"反义词",1,1),
        new Question("c30","\u300C\u51B7\u300D\u7684\u53CD\u4E49\u8BCD\u662F\uFF1F",ListFactory.of(new String[]{"热","暖","凉","温"}),0,"反义词",1,1),
        new Question("c31","\u300C\u4E0A\u300D\u7684\u53CD\u4E49\u8BCD\u662F\uFF1F",ListFactory.of(new String[]{"下","左","里","外"}),0,"反义词",1,1),
        new Question("c32","\u300C\u591A\u300D\u7684\u53CD\u4E49\u8BCD\u662F\uFF1F",ListFactory.of(new String[]{"少","大","小","低"}),0,"反义词",1,1),
        new Question("c33","\u300C\u6CB3\u300D\u5B57\u7684\u504F\u65C1\u662F\uFF1F",ListFactory.of(new String[]{"三点水","提手旁","木字旁","口字旁"}),0,"偏旁",1,1),
        new Question("c34","\u300C\u4E00\u300D\u5B57\u6709\u51E0\u7B14\uFF1F",ListFactory.of(new String[]{"1 笔","2 笔","3 笔","4 笔"}),0,"笔画",1,1),
        new Question("c35","\u300C\u5988\u300D\u7684\u62FC\u97F3\u662F\uFF1F",ListFactory.of(new String[]{"mā","má","mǎ","mà"}),0,"拼音",1,1),
        new Question("c36","\u300C\u5929\u300D\u7684\u62FC\u97F3\u662F\uFF1F",ListFactory.of(new String[]{"tiān","tān","diān","tián"}),0,"拼音",1,1),
        new Question("c37","\u300C\u592A\u9633\u300D\u7684\u300C\u9633\u300D\u662F\u7B2C\u51E0\u58F0\uFF1F",ListFactory.of(new String[]{"第二声","第一声","第三声","第四声"}),0,"拼音",2,1),
        new Question("c38","\u300C\u6625\u7720\u4E0D\u89C9\u6653\u300D\u7684\u4E0B\u4E00\u53E5\u662F\uFF1F",ListFactory.of(new String[]{"处处闻啼鸟","夜来风雨声","花落知多少","白日依山尽"}),0,"古诗",1,2),
        new Question("c39","\u300C\u767D\u65E5\u4F9D\u5C71\u5C3D\u300D\u7684\u4E0B\u4E00\u53E5\u662F\uFF1F",ListFactory.of(new String[]{"黄河入海流","欲穷千里目","更上一层楼","长江天际流"}),0,"古诗",1,2),
        new Question("c40","\u300C\u9504\u79BE\u65E5\u5F53\u5348\u300D\u7684\u4E0B\u4E00\u53E5\u662F\uFF1F",ListFactory.of(new String[]{"汗滴禾下土","粒粒皆辛苦","谁知盘中餐","春种一粒粟"}),0,"古诗",1,2),
        new Question("c41","\u4E0B\u9762\u54EA\u4E2A\u8BCD\u8868\u793A\u989C\u8272\uFF1F",ListFactory.of(new String[]{"红色","跑步","快乐","桌子"}),0,"词义",1,1),
        new Question("c42","\u300C\u5F2F\u5F2F\u7684\uFF08\u3000\uFF09\u300D\u642D\u914D\u6700\u5408\u9002\u7684\u662F\uFF1F",ListFactory.of(new String[]{"月儿","太阳","石头","桌子"}),0,"词语搭配",1,1),
        new Question("c43","\u300C\u9AD8\u5174\u300D\u7684\u8FD1\u4E49\u8BCD\u662F\uFF1F",ListFactory.of(new String[]{"快乐","生气","着急","难过"}),0,"近义词",1,3),
        new Question("c44","\u300C\u7F8E\u4E3D\u300D\u7684\u8FD1\u4E49\u8BCD\u662F\uFF1F",ListFactory.of(new String[]{"漂亮","丑陋","普通","简单"}),0,"近义词",1,3),
        new Question("c45","\u4E0B\u9762\u54EA\u4E2A\u8BCD\u662F\u300C\u770B\u300D\u7684\u610F\u601D\uFF1F",ListFactory.of(new String[]{"瞧","听","闻","摸"}),0,"词义",1,3),
        new Question("c46","\u53E5\u5B50\u672B\u5C3E\u8868\u793A\u7591\u95EE\uFF0C\u5E94\u8BE5\u7528\u4EC0\u4E48\u6807\u70B9\uFF1F",ListFactory.of(new String[]{"问号","句号","感叹号","逗号"}),0,"标点",1,3),
        new Question("c47","\u300C\u592A\u9633\u50CF\u4E2A\u5927\u706B\u7403\u300D\u7528\u4E86\u4EC0\u4E48\u4FEE\u8F9E\uFF1F",ListFactory.of(new String[]{"比喻","拟人","夸张","排比"}),0,"修辞",1,3),
        new Question("c48","\u300C\u5B88\u682A\u5F85\uFF08\u3000\uFF09\u300D\u5E94\u586B\uFF1F",ListFactory.of(new String[]{"兔","鼠","鸡","羊"}),0,"成语",1,3),
        new Question("c49","\u300C\u753B\u86C7\u6DFB\uFF08\u3000\uFF09\u300D\u5E94\u586B\uFF1F",ListFactory.of(new String[]{"足","手","头","尾"}),0,"成语",1,3),
        new Question("c50","\u300C\u4EA1\u7F8A\u8865\u7262\u300D\u4E2D\u300C\u4EA1\u300D\u7684\u610F\u601D\u662F\uFF1F",ListFactory.of(new String[]{"丢失","死亡","逃跑","忘记"}),0,"成语",2,3),
        new Question("c51","\u300C\u957F\u5927\u300D\u4E2D\u300C\u957F\u300D\u7684\u8BFB\u97F3\u662F\uFF1F",ListFactory.of(new String[]{"zhǎng","cháng","zhàng","chāng"}),0,"拼音",2,3),
        new Question("c52","\u300C\u56DB\u9762\u516B\u65B9\u300D\u4E2D\u7684\u300C\u65B9\u300D\u6307\uFF1F",ListFactory.of(new String[]{"方向","方法","方正","地方"}),0,"词义",2,4),
        new Question("c53","\u628A\u300C\u4ED6\u628A\u4F5C\u4E1A\u505A\u5B8C\u4E86\u300D\u6539\u6210\u300C\u88AB\u300D\u5B57\u53E5\uFF0C\u6B63\u786E\u7684\u662F\uFF1F",ListFactory.of(new String[]{"作业被他做完了","他被作业做完了","作业他做完了被","被作业他做完了"}),0,"句子",2,4),
        new Question("c54","\u300C\u65E2\u7136\u2026\u2026\u5C31\u2026\u2026\u300D\u8868\u793A\u4EC0\u4E48\u5173\u7CFB\uFF1F",ListFactory.of(new String[]{"因果关系","转折关系","并列关系","假设关系"}),0,"关联词",2,4),
        new Question("c55","\u300C\u80F8\u6709\u6210\u7AF9\u300D\u7684\u610F\u601D\u662F\uFF1F",ListFactory.of(new String[]{"做事前已有全面的考虑和把握","胸口长了竹子","身体很结实","很会画画"}),0,"成语",2,5),
        new Question("c56","\u300C\u6A2A\u770B\u6210\u5CAD\u4FA7\u6210\u5CF0\u300D\u5199\u7684\u662F\u54EA\u5EA7\u5C71\uFF1F",ListFactory.of(new String[]{"庐山","泰山","黄山","华山"}),0,"古诗",2,5),
        new Question("c57","\u300C\u6BD4\u55BB\u300D\u8FD9\u79CD\u4FEE\u8F9E\u7684\u4F5C\u7528\u662F\uFF1F",ListFactory.of(new String[]{"使表达更生动形象","使句子更长","增加字数","让文章更难懂"}),0,"修辞",2,5),
        new Question("c58","\u300C\u4EBA\u56FA\u6709\u4E00\u6B7B\uFF0C\u6216\u91CD\u4E8E\u6CF0\u5C71\uFF0C\u6216\u8F7B\u4E8E\u9E3F\u6BDB\u300D\u51FA\u81EA\u8C01\uFF1F",ListFactory.of(new String[]{"司马迁","李白","杜甫","鲁迅"}),0,"文学常识",3,6)
    });
}
